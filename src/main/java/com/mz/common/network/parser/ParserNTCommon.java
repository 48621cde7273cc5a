/*
 * Base type for network response parsers: a subclass consumes a response stream in doParser and
 * then hands back what it built through getResult, so getResult is meaningful only after doParser
 * has run. The shared helper convertStreamToString turns the whole stream into text before
 * parsing.
 */
package com.mz.common.network.parser;

import android.content.Context;

import com.mz.common.MzLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public  abstract class ParserNTCommon {
	
	/**
	 * Reads the stream one byte at a time into a buffer; an I/O or other error stops reading, is
	 * logged, and the bytes read so far are still returned. The stream is closed in every case.
	 * The bytes are decoded with the platform default charset.
	 */
	protected static String convertStreamToString(InputStream is) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int i=0;
        
        try {
			i = is.read();
			while(i != -1)
	        {
	                bo.write(i);
	                i = is.read();
	        }
		} catch (IOException e) {
			MzLog.datalog(e.getMessage());
		}catch (Exception e) {
			MzLog.datalog(e.getMessage());
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				MzLog.datalog(e.getMessage());
			}catch (Exception e) {
				MzLog.datalog(e.getMessage());
			}
		}
		
        return bo.toString();
    }
	
	public abstract boolean doParser(Context context, InputStream is) throws Exception;
	
	public abstract Object getResult();
	
}
