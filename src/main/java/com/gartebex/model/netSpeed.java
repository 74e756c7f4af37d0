/*
 * Reads the cumulative byte counters for one network interface from /proc/net/dev and returns them
 * as a two-element array, with received bytes first and transmitted bytes second. It scans for a
 * line containing the given name, drops everything up to the colon, and collects the non-empty
 * space-separated columns. It then parses columns 0 and 8, and returns {0, 0} when no line
 * matches.
 */
package com.gartebex.model;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class netSpeed {
	public static long[]  getSpeed(String dev){
		long[] mTotal = new long[2];
		String path = "/proc/net/dev";		
    	String content = null;
    	BufferedReader br = null;
    	try {
    		br = new BufferedReader(new FileReader(path));
    		String line;
    		while (null != (line = br.readLine())) {
    			// Matching uses contains rather than equality, so the first line whose text
    			// includes the name is the one used.
    			if (line.contains(dev)) {
    				content = line;
    				break;
    			}	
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
    	if(content != null&&!content.equals("")){
      	  int begin = content.indexOf(':') + 1;
      	  content = content.substring(begin, content.length());	  
      	  String temp2[] = new String[16];
      	  int v = 0;
      	  // Splitting on a single space leaves empty strings wherever several spaces run together,
      	  // and the length check below skips them, so "  123   45" fills temp2 with "123" and then
      	  // "45".
      	  String return_content[] = content.split("\\ ");
      	 for(int i = 0; i < return_content.length; i++){
      			   if(return_content[i].length() > 0)
      			   {												
      				     if(v > temp2.length)
      				        break;
      				     temp2[v] = return_content[i];
      				     v++;
      			   }
      	      }	  
      	 // field 0 is received bytes, field 8 is transmitted bytes
      	 mTotal[0]= Long.parseLong(temp2[0]);
      	 mTotal[1]= Long.parseLong(temp2[8]);
      	         
      	  return mTotal;
      }
		// Reached only when no line matched or the file could not be read, so both counters are 0.
		return mTotal;
	}	
}
