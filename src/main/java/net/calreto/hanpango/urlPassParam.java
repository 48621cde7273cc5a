/*
 * Bundles a URL with RelativeLayout parameters built from the given width and height.
 */
package net.calreto.hanpango;

import android.widget.RelativeLayout;

class urlPassParam{
	public String url;
	public RelativeLayout.LayoutParams params;
	public urlPassParam(String url, int w, int h) {
		super();
		this.url = url;
		params = new RelativeLayout.LayoutParams(w, h);		
	}

}
