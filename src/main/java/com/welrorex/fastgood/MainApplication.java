/*
 * Application subclass that adds nothing and inherits everything from SGApplication.
 */
package com.welrorex.fastgood;

import com.jallenor.app.framework.SGApplication;

public class MainApplication extends SGApplication {
}
