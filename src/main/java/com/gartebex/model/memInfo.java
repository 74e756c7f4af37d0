/*
 * Reports memory sizes in kilobytes: one method asks ActivityManager for the memory still
 * available, and the other reads the first line of /proc/meminfo and parses the number on it. The
 * two methods share no state and can be called in any order.
 */
package com.gartebex.model;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class memInfo {
	public static long getmem_UNUSED(Context mContext) {   
		  //得到ActivityManager 
		  ActivityManager am = (ActivityManager) mContext.getSystemService(Context.
		ACTIVITY_SERVICE);   
		  //创建ActivityManager.MemoryInfo对象  
		    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();    
		  //取得剩余的内存空间  
		  am.getMemoryInfo(mi);
		  // availMem is in bytes, so dividing by 1024 gives kilobytes, for example 2097152 bytes
		  // becomes 2048.
		  return mi.availMem / 1024;
	  }
	
	 public static long getmem_TOLAL() {
		    	long mTotal;
		    	String path = "/proc/meminfo";		
		    	String content = null;
		    	BufferedReader br = null;
		    	try {
		    		br = new BufferedReader(new FileReader(path), 8);
		    		String line;
		    		// Only the first line is kept, and the parse below relies on its "label:
		    		// number kB" shape.
		    		if((line = br.readLine())!=null){
		    			content = line;
		    		}
		    	} catch (FileNotFoundException e) {
		    		e.printStackTrace();
		    	} catch (IOException e) {
		    		e.printStackTrace();
		    	} finally {
		    		if(br != null){
		    			try {
		    				br.close();
		    			} catch (IOException e) {
		    				e.printStackTrace();
		    			}
		    		}
		    	}
		    	// If the file could not be opened or was empty, content stays null and the result
		    	// is 0.
		    	if(content != null&&!content.equals("")){
		    		int begin = content.indexOf(':');
		    		int end = content.indexOf('k');
		    		
		    		// Takes the text between the colon and the first 'k', for example "MemTotal:
		    		// 3882028 kB" gives "3882028".
		    		content = content.substring(begin+1, end).trim();
		    		// A number beyond the int range throws NumberFormatException here.
		    		mTotal = Integer.parseInt(content);
		    	}else{
		    		mTotal = 0;
		    	}
		    	
		        return mTotal;
		    }
}
