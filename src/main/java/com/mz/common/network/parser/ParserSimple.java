/*
 * Placeholder parser: it never reads or closes the stream, always reports success, and returns a
 * new empty Object.
 */
package com.mz.common.network.parser;

import android.content.Context;

import java.io.InputStream;

public class ParserSimple extends ParserNTCommonResponse {

	@Override
	public Object getResult() {
		return new Object();
	}

	@Override
	public boolean doParser(Context context, InputStream is) throws Exception {
		return true;
	}

}
