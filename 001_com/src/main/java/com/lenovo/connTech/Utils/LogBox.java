/*
 * Wraps android.util.Log under one fixed tag, prefixing every message with a revision string and
 * framing characters, at debug, warning or error level.
 */
package com.lenovo.connTech.Utils;

import android.util.Log;

public class LogBox{
	
	   private static final String REVERSION_NO = "Demo-0.12.12.0";
	   private static final String TAG = "ConnTechAPI";
	   
	   /**
	    * The static block below overwrites this value at class load: it becomes true only when the
	    * system property os.debugswitch equals "open".
	    */
	   static boolean debugSwitch = true;
	   
	   static{
		   String debugFlag = System.getProperty("os.debugswitch");
		   if("open".equals(debugFlag)){
			   debugSwitch = true;
		   }else{
			   debugSwitch = false;
		   }
	   }
	   
    /**
     * Logs one debug line per byte, such as "data[0]   5", and logs nothing for null.
     */
    public static void printByteArray(byte[] data){
   		if(data!= null){
   			for(int i=0;i<data.length;i++){
   				printf("data["+i+"]   "+data[i]);
   			}
   		}
	   }
	   
    public static void print(String str1,String str2){
    	Log.d(TAG, "["+ REVERSION_NO + "]------$$$$$$$$$ "+str1 +"   "+str2 + " $$$$$$$------");
    }
       
	   
	public static void printf(String data){
		Log.d(TAG, "["+ REVERSION_NO + "]#######------ "+data + "------#######");
	}
	public static void printfw(String data){
		Log.w(TAG, "["+ REVERSION_NO + "]#######------ "+data + "------#######");
	}
	public static void printfe(String data){
		Log.e(TAG, "["+ REVERSION_NO + "]#######------ "+data + "------#######");
	}

}
