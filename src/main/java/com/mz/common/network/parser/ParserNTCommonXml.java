/*
 * Adds a SAX parsing path for XML responses: create reads the whole stream into a string, logs it,
 * then drives the subclass's DefaultHandler over it.
 */
package com.mz.common.network.parser;

import android.content.Context;

import com.mz.common.MzLog;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public abstract class ParserNTCommonXml extends ParserNTCommon {
	protected static final String CDATA = "![CDATA[%s]]";
	protected boolean isCDATA = false;
	
	/**
	 * Any exception, from configuring the factory through parsing, is caught, and the method
	 * returns false. Handler callbacks made before the failure have already changed the subclass's
	 * state.
	 */
	protected boolean create(InputStream is, DefaultHandler handler) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// external entities are never resolved
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser sp = spf.newSAXParser();
			
			String str = convertStreamToString(is);
			MzLog.d("xml : "+str);
			
			StringReader strReader = new StringReader(str);
			InputSource inputSource = new InputSource(strReader);
			
			sp.parse(inputSource, handler);
		} catch(Exception e) {
			if(MzLog.ISLOG)
				e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Turns a SAX characters() chunk into a String. A single text node may arrive in several
	 * chunks.
	 */
	protected String getString(char[] ch, int start, int length) {
		return new String(ch, start, length);
	}
	
	@Override
	public abstract boolean doParser(Context context, InputStream is) throws Exception;
	
	@Override
	public abstract Object getResult();
}
