/*
 * Parses a VAST-style video ad document from XML into a DataNTMovie holding one DataMovieAD. The
 * SAX handler tracks the most recent start tag and its text. At each start tag it emits the listed
 * attributes, and at a matching end tag it emits the trimmed text. All of these go through
 * sendXMLInfo as ParsingData triples of element, attribute name ("" for text) and value.
 * sendXMLInfo drops empty values and passes the rest to requestParser, which maps each triple onto
 * fields of the current ad or its tracking entries. At endDocument the ad is appended to the
 * result. The handler, the buffers and the partial ad and tracking objects are instance state, so
 * one instance must not parse two documents at once.
 */
package com.mz.common.network.parser;

import android.content.Context;

import com.mz.common.MzLog;
import com.mz.common.network.data.DataMovieAD;
import com.mz.common.network.data.DataNTMovie;
import com.mz.common.network.data.DataTracking;

import java.io.InputStream;
import java.util.Calendar;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParserSSPMovie extends ParserNTCommonXml {

	/**
	 * Reused across parses and cleared in doParser.
	 */
	private DataNTMovie sspData;
	
	/**
	 * StartTag
	 */
	private String startElement = "";
	/**
	 * EndTag
	 */
	private String endElement = "";
	/**
	 * For String buffer 
	 */
	private StringBuffer sBuffer = new StringBuffer();
	
	/**
	 * Ad being built for the current document. The current Tracking entry is kept between its
	 * attribute events and its text event.
	 */
	private DataMovieAD adData;
	private DataTracking tracking, breakway;
	
	/**
	 * Set at document start and used only to log the elapsed parse time at document end.
	 */
	private long startTime = 0;

	@Override
	public boolean doParser(Context context, InputStream is) throws Exception {
		if(sspData == null) {
			sspData = new DataNTMovie();
		} else {
			sspData.clear();
		}
		// Drops the partial ad and tracking from a previous document, so they are not merged into
		// this one.
		adData = null;
		tracking = null;
		breakway = null;
		
		// Returns false on any parse error, leaving sspData with whatever was filled before the
		// failure.
		return create(is, saxHandler);
	}
	
	@Override
	public DataNTMovie getResult() {
		return sspData;
	}
	
	/**
	 * For DefaultHandler
	 */
	private DefaultHandler saxHandler = new DefaultHandler() {

		@Override
		public void endDocument() throws SAXException {
			sendXMLInfo( new ParsingData("endDocument", "", ""));
		}

		@Override
		public void startDocument() throws SAXException {
	    	startTime = Calendar.getInstance().getTimeInMillis();
			sendXMLInfo( new ParsingData("startDocument", "", ""));
		}

		@Override
		public void characters(char ch[], int start, int length) throws SAXException {
			// Appends instead of assigning because the parser may split one text node into several
			// calls.
			sBuffer.append(getString(ch, start, length));
		}

		@Override
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

			endElement = qName; //End Tag
			
			// Text is emitted only when the closing tag matches the most recent opening tag, that
			// is, for leaf elements. With <Linear><Duration>00:00:15</Duration></Linear>, the
			// Duration end emits "00:00:15". At the Linear end, startElement is still "Duration",
			// so nothing is emitted for Linear.
			if (startElement.equals(endElement)) {
				// Whitespace-only text between tags is ignored.
				if (sBuffer != null && sBuffer.toString().trim().getBytes().length > 0) {
					if (!"\n".equals(sBuffer.toString().trim())) {
						sendXMLInfo( new ParsingData(startElement, "", sBuffer.toString().trim()));
					}
				}
			}
		}

		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException {
			
			// A fresh buffer per start tag keeps text from earlier siblings or a parent out of
			// this element's value.
			sBuffer = new StringBuffer();	//initialized
			startElement = qName; 	//Start Tag
			
			String value;
			// Tag names are compared case-sensitively. Absent attributes give null values, which
			// sendXMLInfo then discards. For Tracking, the event attribute is emitted before
			// offset, and requestParser relies on that order.
			if ("VAST".equals(startElement)) {
				value = attributes.getValue("version");
				sendXMLInfo( new ParsingData(startElement, "version", value));
			} else if ("Ad".equals(startElement)) {
				value = attributes.getValue("id");
				sendXMLInfo( new ParsingData(startElement, "id", value));
				
				value = attributes.getValue("sequence");
				sendXMLInfo( new ParsingData(startElement, "sequence", value));
			} else if ("adsystem".equals(startElement)) {
				value = attributes.getValue("version");
				sendXMLInfo( new ParsingData(startElement, "version", value));
			} else if ("Creative".equals(startElement)) {
				value = attributes.getValue("id");
				sendXMLInfo( new ParsingData(startElement, "id", value));
				
				value = attributes.getValue("sequence");
				sendXMLInfo( new ParsingData(startElement, "sequence", value));
			} else if ("Linear".equals(startElement)) {
				value = attributes.getValue("skipoffset");
				sendXMLInfo( new ParsingData(startElement, "skipoffset", value));
			} else if ("Tracking".equals(startElement)) {
				value = attributes.getValue("event");
				sendXMLInfo( new ParsingData(startElement, "event", value));
				
				value = attributes.getValue("offset");
				sendXMLInfo( new ParsingData(startElement, "offset", value));
			} else if ("MediaFile".equals(startElement)) {
				value = attributes.getValue("delivery");
				sendXMLInfo( new ParsingData(startElement, "delivery", value));
				
				value = attributes.getValue("type");
				sendXMLInfo( new ParsingData(startElement, "type", value));
				
				value = attributes.getValue("width");
				sendXMLInfo( new ParsingData(startElement, "width", value));
				
				value = attributes.getValue("height");
				sendXMLInfo( new ParsingData(startElement, "height", value));
				
				value = attributes.getValue("bitrate");
				sendXMLInfo( new ParsingData(startElement, "bitrate", value));
			}
		}
	};

	/**
	 * parsingData
	 * @param parsingData	엘리먼트, 어트리뷰트, 값
	 */
	public void sendXMLInfo(ParsingData parsingData) {
		// Null or empty values never reach requestParser. Because of that, an absent attribute
		// sets nothing, and the startDocument and endDocument markers only drive the logging and
		// finishing below.
		if(parsingData.value != null && !"".equals(parsingData.value)) {
			if("".equals(parsingData.sub)) {
				MzLog.d("☆main : "+parsingData.main);
			} else {
				MzLog.d("☆main : "+parsingData.main+" /   sub : "+parsingData.sub);
			}
			MzLog.d("Value : "+parsingData.value);
			
			requestParser(parsingData);
		}
		MzLog.d("\n");

        // The markers only log a banner at document start. The finishing work happens on
        // endDocument.
        if("startDocument".equals(parsingData.main)) {
        	MzLog.d("\n");
        	MzLog.d("\n");
        	MzLog.d("\n");
        	MzLog.d("\n");
        	MzLog.d("☆☆☆☆☆☆☆☆☆☆☆☆☆Parsing start☆☆☆☆☆☆☆☆☆☆☆☆☆");
        	MzLog.d("\n");
        	MzLog.d("\n");
        	MzLog.d("\n");
        	MzLog.d("\n");
        } else if("endDocument".equals(parsingData.main)) {
        	// The ad collected so far is added to the result at document end, so a document holds
        	// at most one DataMovieAD entry, and it is null if no element after VAST carried a value.
        	sBuffer = new StringBuffer();
        	MzLog.d("\n");
        	MzLog.d("\n");
        	MzLog.d("\n");
        	MzLog.d("\n");
        	MzLog.d("☆☆☆☆☆☆☆☆☆☆☆☆☆Parsing end☆☆☆☆☆☆☆☆☆☆☆☆☆");
        	MzLog.d("\n");
        	MzLog.d("\n");
        	MzLog.d("\n");
        	MzLog.d("\n");
	    	MzLog.d("☆endDocument☆ GAP: "+(Calendar.getInstance().getTimeInMillis()-startTime));
	    	MzLog.d("\n");
	    	MzLog.d("\n");
	    	MzLog.d("\n");
			// Reset so a later parse starts its timer again in startDocument.
			startTime = 0;
			MzLog.d("\n");
			MzLog.d("\n");
			MzLog.d("\n");
			MzLog.d("\n");
	    	if(adData != null) {
	    		if(adData.trackingSize() > 0) {
		    		for(int i = 0; i < adData.trackingSize(); i++) {
		    			MzLog.d(adData.getTrack(i).toString()+"\n");
		    		}
	    		}
	    	}
	    	
	    	sspData.addAdList(adData);
	    	
	    	MzLog.d(sspData.toString());
        }
	}
	
	/**
	 * One parse event. main is the element name, sub is the attribute name or "" for element text,
	 * and value is the attribute value or trimmed text.
	 */
	public class ParsingData {
		public String main;
		public String sub;
		public String value;

		public ParsingData(String main, String sub, String value) {
			this.main = main;
			this.sub = sub;
			this.value = value;
		}
	}
	
	/**
	 * Creates the ad object for the first element after VAST that carries a value.
	 */
	private void createDataMovieAD() {
		if(adData == null) {
			adData = new DataMovieAD();
		}
	}
	
	/**
	 * Dispatches one event by element name and then by sub. Attribute setters and scalar text
	 * setters overwrite, so the last occurrence in the document wins. Impression, ClickTracking
	 * and Breakaway values are appended instead, so repeated elements all collect.
	 */
	private void requestParser(ParsingData parsingData) {
		String value = parsingData.value;
    	
    	// Every event other than VAST first makes sure adData exists, so the setters below never
    	// see a null ad.
    	if(!"VAST".equals(parsingData.main)) {
    		createDataMovieAD();
    	}
    	if("VAST".equals(parsingData.main)) {
    		if("version".equals(parsingData.sub)) {
    			// The VAST version goes on the top-level result, not on the ad.
    			sspData.setVersion(value);
    		}
    	} else if("Ad".equals(parsingData.main)) {
    		if("id".equals(parsingData.sub)) {
    			createDataMovieAD();
    			adData.setId(value);
    		} else if("sequence".equals(parsingData.sub)) {
    			adData.setSequence(value);
    		}
    	} else if("adsystem".equals(parsingData.main)) {
    		if(parsingData.sub != null && !"".equals(parsingData.sub)) {
    			if("version".equals(parsingData.sub)) {
    				adData.setAdsystem_version(value);
    			}
    		}
    	} else if("AdTitle".equals(parsingData.main)) {
    		if(parsingData.sub == null || "".equals(parsingData.sub)) {
    			adData.setAdtitle(value);
    		}
    	} else if("requestID".equals(parsingData.main)) {
    		if(parsingData.sub == null || "".equals(parsingData.sub)) {
    			adData.setRequestid(value);
    		}
    	} else if("Error".equals(parsingData.main)) {
    		if(parsingData.sub == null || "".equals(parsingData.sub)) {
    			createDataMovieAD();
    			adData.setError(value);
    		}
        } else if("Impression".equals(parsingData.main)) {
        	if(parsingData.sub == null || "".equals(parsingData.sub)) {
        		adData.getImpression().add(value);
        	}
    	} else if("Creative".equals(parsingData.main)) {
    		if("id".equals(parsingData.sub)) {
    			adData.setCreative_id(value);
    		} else if("sequence".equals(parsingData.sub)) {
    			adData.setCreative_sequence(value);
    		}
    	} else if("Linear".equals(parsingData.main)) {
    		if("skipoffset".equals(parsingData.sub)) {
    			adData.setSkipoffset(value);
    		} 
    	} else if("Duration".equals(parsingData.main)) {
    		if(parsingData.sub == null || "".equals(parsingData.sub)) {
    			adData.setDuration(value);
    		}
        } else if("Tracking".equals(parsingData.main)) {
        	// A Tracking element is built over three events in document order. The event attribute
        	// creates the entry; its check flag is true unless the event is "skip", compared
        	// without case. The offset attribute sets its offset, and the element's text sets the
        	// tracking URL and adds the entry to the ad. For <Tracking event="start">u</Tracking>,
        	// one entry is added, with event start, check true and URL u.
        	if("event".equals(parsingData.sub)) {
	        	tracking = new DataTracking();
	        	if(!"skip".equalsIgnoreCase(value))
	        		tracking.setCheck(true);
	        	else tracking.setCheck(false);
	        	tracking.setSend(false);
	        	tracking.setEvent(value);
	        	MzLog.d("trackingSize : "+adData.trackingSize());
        	} else if("offset".equals(parsingData.sub)) {
        		// Relies on the event attribute having created tracking first. A Tracking element
        		// without an event reuses the previous entry.
        		tracking.setOffset(value);
        	} else if(parsingData.sub == null || "".equals(parsingData.sub)) {
        		tracking.setEvent_traking(value);
        		// An entry whose Tracking element has no text is never added.
        		adData.addTrack(tracking);
			}
        } else if("Breakaway".equals(parsingData.main)) {
        	if(parsingData.sub == null || "".equals(parsingData.sub)) {
        		// Each Breakaway text becomes its own entry, with check and send both false.
        		breakway = new DataTracking();
        		breakway.setEvent_traking(value);
        		breakway.setCheck(false);
        		breakway.setSend(false);
        		adData.getBreakaway().add(breakway);
        	}
        } else if("ClickThrough".equals(parsingData.main)) {
    		if(parsingData.sub == null || "".equals(parsingData.sub)) {
    			adData.setClickthrough(value);
    		}
        } else if("LinearType".equals(parsingData.main)) {
    		if(parsingData.sub == null || "".equals(parsingData.sub)) {
    			adData.setLinearType(value);
    		}
        } else if("ClickTracking".equals(parsingData.main)) {
        	if(parsingData.sub == null || "".equals(parsingData.sub)) {
        		adData.getClicktracking().add(value);
        	}
        } else if("Offset".equals(parsingData.main)) {
        	if(parsingData.sub == null || "".equals(parsingData.sub)) {
        		adData.setOffset(value);
        	}
        } else if("MediaFile".equals(parsingData.main)) {
        	if("delivery".equals(parsingData.sub)) {
        		adData.setDelivery(value);
        	} else if("type".equals(parsingData.sub)) {
        		adData.setType(value);
        	} else if("width".equals(parsingData.sub)) {
        		adData.setWidth(value);
        	} else if("height".equals(parsingData.sub)) {
        		adData.setHeight(value);
        	} else if("bitrate".equals(parsingData.sub)) {
        		adData.setBitrate(value);
        	} else if(parsingData.sub == null || "".equals(parsingData.sub)) {
        		adData.setMediafile_src(value);
        	}
        } 
	}
	
}
