/*
 * Immutable value for one asset row, built by SGAssetDBHelper from the basic table and written
 * back by it.
 */
package com.jallenor.asset;

import com.jallenor.asset.utils.L;

public class SGAssetItem
{
	private String mid = null;
	private String group = null;
	private String name = null;
	private String amount = null;//string
	private long expire = -1;
	private boolean unlimited = false;
	private long utime = -1;
	private Double par = null;

	public String getMid() {
		return mid;
	}
	
	public String getGroup() {
		return group;
	}
	
	public String getName() {
		return name;
	}
	
	public String getAmount() {
		return amount;
	}
	
	public long getExpire() {
		return expire;
	}

	
	public boolean isUnlimited() {
		return unlimited;
	}
	
	public long getUtime() {
		return utime;
	}
	
	public Double getPar(){
		
		// A missing or NaN par reads as 1, so a row with no par behaves like one set to 1; each
		// call also logs the raw and returned values.
		double parReturn = (par == null ? 1D : Double.isNaN(par) ? 1D : par) ;
		L.l("par:["+par+"],return:"+parReturn);
		return parReturn;
	}

	
	/**
	 * Note the argument order: group comes before mid.
	 */
	public SGAssetItem(String group,String mid,String name,String amount,long expire,boolean unlimited,long utime,Double par ) {
		this.mid = mid;
		this.group = group;
		this.name = name;
		this.amount = amount;
		this.expire = expire;
		this.unlimited = unlimited;
		this.utime = utime;
		this.par=par;
	}
	
	@Override
	public String toString()
	{
		// par is left out of this text.
		String desString = "mid = "+ mid +
						   "\ngroup = "+ group + 
						   "\nname = " + name +
						   "\namount = "+ amount +
						   "\nexpire = "+ expire+
						   "\nunlimited = "+ unlimited +
						   "\nutime = " + utime +"\n\n";
		return desString;
	}
}
