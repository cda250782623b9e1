/*
 * Holds the asset items fetched for one mid together with a group name.
 * SGAssetDBHelper.fetchAssetGroup builds it only when at least one row was found, and toString
 * prints "null" for any missing field.
 */
package com.jallenor.asset;

import java.util.List;

public class SGAssetGroup
{
	private String mid = null;
	private String groupName = null;
	private List<SGAssetItem> items = null;
	
	public String getMid() {
		return mid;
	} 

	public String getGroupName() {
		return groupName;
	}

	public List<SGAssetItem> getItems() {
		return items;
	}

	
	public SGAssetGroup (String mid, String groupName, List<SGAssetItem> items) {
		this.mid = mid;
		this.groupName = groupName;
		this.items = items;
	}
	
	@Override
	public String toString()
	{
		String desString = "mid = "+ (null != mid ? mid : "null") +
						   "\ngroupName = " +(null != groupName ? groupName : "null") +
						   "\n\n" + (null != items ? items : "null") +"\n\n";
		
		return desString;
	}
}
