/*
 * Subclass of Unity's player activity that adds nothing of its own.
 */
package com.jallenor.app.framework;

import com.unity3d.player.UnityPlayerActivity;

public class SGUnityActivity extends UnityPlayerActivity {

}
