/*
 * Collects strings and their lengths in two static lists shared by every instance, so inserts,
 * lookups and clears through any instance act on the same data; only the public counts are per
 * instance.
 */
package com.caldabex.vipre.core.dex;

import java.util.ArrayList;

public class StringDataSection {

	private static ArrayList<Integer> size = new ArrayList<Integer>();
	private static ArrayList<String> data = new ArrayList<String>();
	
	public int arraysize = 0;
	public int datasize = 0;

	/**
	 * A null string fails at length() before either add, returning 1 with both lists unchanged.
	 */
	public int InsertIntoStringStruct(String stringdata){
		int ret=0;
		try{
			size.add(stringdata.length());
			data.add(stringdata);
			this.arraysize=size.size();
			this.datasize=data.size();
		} catch (Exception e){
		    ret=1;
		}
		return ret;
	}
	
	public Boolean SearchStringSection(String stringdata){
		Boolean thereis=false;
		try{
			thereis = data.contains(stringdata);
		}catch(Exception e){
			thereis=false;
		}
		return thereis;
	}
	
	public int ClearStringSection(){
		int ret=0;
		try{
			data.clear();
			size.clear();
		}catch(Exception e){
			ret=1;
		}
		return ret;
	}

	
}
