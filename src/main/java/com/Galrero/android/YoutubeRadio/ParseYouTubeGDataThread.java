/*
 * Downloads an XML feed from a URL on a background thread and parses it with SAX, reporting
 * progress to a Handler. Every report is a Message whose Bundle carries an int under "state":
 * START_PARSING at document start, FIND_ITEM with one Bundle per entry element, END_PARSING with
 * the entry count, or a failure code. By default the inner YoutubeContentHandler builds each
 * entry's Bundle from the entry's child elements and attributes; another DefaultHandler can be
 * passed instead, and then that handler decides what is sent. Messages are delivered on the
 * Handler's own thread, not this one.
 */
package com.Galrero.android.YoutubeRadio;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

// 指定されたURLからXMLを受け取り、自動的にコンテントハンドラーでパース。
// The parse state and each found entry are sent as messages to mThreadHandler.
class ParseYouTubeGDataThread extends Thread
{
	/**
	 * State codes for the outer thread; CONNECTION_FAIL is sent when the connection or stream
	 * cannot be opened, and YoutubeContentHandler.ERROR has the same value, 3.
	 */
	static final int ERROR          = 0xff;
	static final int START_PARSING  = 0;
	static final int END_PARSING    = 1;
	static final int FIND_ITEM      = 2;
	static final int CONNECTION_FAIL = 3;
	private URL mUrl;
	/**
	 * Reference to this thread, through which the inner handler calls sendMessageToMain.
	 */
	private ParseYouTubeGDataThread mThread;
	private DefaultHandler mXmlParserHandler;
	private Handler mThreadHandler;

	/**
	 * Uses the built-in YoutubeContentHandler, created here as an inner instance tied to this
	 * thread.
	 */
	public ParseYouTubeGDataThread(Handler threadHandler, URL parseUrl)
	{
		mXmlParserHandler = new YoutubeContentHandler();
		mThreadHandler = threadHandler;
		mUrl = parseUrl;
		mThread = this;
	}

	/**
	 * run itself sends only failure codes, so START_PARSING, FIND_ITEM and END_PARSING arrive only
	 * if the supplied handler sends them.
	 */
	public ParseYouTubeGDataThread(Handler threadHandler, DefaultHandler parserHandler, URL parseUrl)
	{
		mThreadHandler = threadHandler;
		mXmlParserHandler = parserHandler;
		mUrl = parseUrl;
		mThread = this;
	}
	
	@Override
	public void run()
	{
		URLConnection conn;
		InputStream is = null;
		try {
			// If opening fails, CONNECTION_FAIL is sent and run returns before any parsing, so no
			// START_PARSING follows.
			conn = mUrl.openConnection();
			is = conn.getInputStream();
		} catch (IOException e1) {
			sendMessageToMain(CONNECTION_FAIL, null);
			e1.printStackTrace();
			return;
		}
		
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);	// the handler reads localName, which only a namespace-aware parser fills
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// do not resolve external entities of the downloaded document
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// feature not supported by this parser
			}
			xr.setContentHandler(mXmlParserHandler);
			// If parsing stops early, endDocument is never reached, so no END_PARSING message is
			// sent: each error below is sent as YoutubeContentHandler.ERROR, which the caller
			// handles as a connection failure.
			xr.parse(new InputSource(is));
		}
			catch (UnsupportedEncodingException e) {
				Log.d("Youtube Gdata Parser", "UnsupportedEncodingException");
				e.printStackTrace();
				sendMessageToMain(YoutubeContentHandler.ERROR, null);
			}
			catch (IOException e) {
				Log.d("Youtube Gdata Parser", "IOException");
				e.printStackTrace();
				sendMessageToMain(YoutubeContentHandler.ERROR, null);
			}
			catch (ParserConfigurationException e) {
				Log.d("Youtube Gdata Parser", "ParserConfigurationException");
				e.printStackTrace();
				sendMessageToMain(YoutubeContentHandler.ERROR, null);
			}
			catch (SAXException e) {
				Log.d("Youtube Gdata Parser", "SAXException");
				e.printStackTrace();
				sendMessageToMain(YoutubeContentHandler.ERROR, null);
			}
			finally {
				try {
					// Closes the downloaded stream whether parsing succeeded or failed.
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	}
	
	/**
	 * Adds "state" to the given Bundle, or to a new one when null, and posts it; a caller's Bundle
	 * is changed in place, so each entry bundle sent with FIND_ITEM also carries state 2.
	 */
	public void sendMessageToMain(int code, Bundle data)
	{
		Message msg = mThreadHandler.obtainMessage();
		if(data == null)
			data = new Bundle();
		data.putInt("state", code);
		msg.setData(data);
		mThreadHandler.sendMessage(msg);
	}

	
	// このクラスは先ほど指定したURLのデータをパースするためのコンテントハンドラー。
	// 見つかったアイテムを毎回新しいBundleインスタンスに追加していく。
	public class YoutubeContentHandler extends DefaultHandler
	{
		/**
		 * START_PARSING, END_PARSING and FIND_ITEM equal the outer codes; ERROR equals the outer
		 * CONNECTION_FAIL.
		 */
		static final int ERROR          = 3;
		static final int START_PARSING  = 0;
		static final int END_PARSING    = 1;
		static final int FIND_ITEM      = 2;
		
		/**
		 * Flags set on a start tag and cleared by the next characters() call, which uses them to
		 * know which field the text belongs to.
		 */
		private boolean inEntryTag      = false;
		private boolean inMediaGroup    = false;
		private boolean inMediaTitle    = false;
		private boolean inVideoIdTag	= false;
		private boolean inOwnerTag      = false;
		private boolean inYTRestrictTag = false;
		/**
		 * Number of entry start tags seen; reported with END_PARSING under "count".
		 */
		private int     mEntryCount     = 0;
	
		/**
		 * Bundle and thumbnail list of the entry being parsed; both are replaced at each entry
		 * start tag and sent at its end tag.
		 */
		private Bundle  mDataBundle;
		private ArrayList<String> mThumbUrlArray;
	
		public void startDocument() throws SAXException
		{
			mThread.sendMessageToMain(START_PARSING, null);
		}
		
		public void endDocument() throws SAXException
		{
			Bundle bundle = new Bundle();
			bundle.putInt("count", mEntryCount);
			mThread.sendMessageToMain(END_PARSING, bundle);
		}
	
	
		public void startElement(String uri, String localName, String qName, Attributes attributes)
		{
			// Fresh containers at each entry keep the previous entry's fields, already sent, from
			// being reused.
			if(localName.equalsIgnoreCase("entry")){
				inEntryTag = true;
				mDataBundle = new Bundle();
				mThumbUrlArray = new ArrayList<String>();
				mEntryCount++;
			}
			// media group
			else if(localName.equalsIgnoreCase("group")){
				if(inEntryTag)
					inMediaGroup = true;
			}
			// media title
			else if(localName.equalsIgnoreCase("title")){
				// Only title elements inside an entry are marked; a feed-level title before the
				// first entry is ignored.
				if(inEntryTag)
					inMediaTitle = true;
			}
			// media duration
			else if(localName.equalsIgnoreCase("duration")){
				// Stores the seconds attribute as the string "videolength"; it is not converted to
				// a number.
				if(inEntryTag)
					mDataBundle.putString("videolength", attributes.getValue("seconds"));
			}
			// media content url
			else if(localName.equalsIgnoreCase("content")){
				// Only video/3gpp content is considered. A format "6" URL always replaces the
				// stored one, while any other 3gpp URL is kept only when none is stored yet. So
				// format 1 then 6 stores the format 6 URL, and 6 then 1 also keeps format 6.
				if(attributes.getValue("type") != null &&
				   attributes.getValue("type").equalsIgnoreCase("video/3gpp") ){
					if(attributes.getValue("yt:format") != null &&
					   attributes.getValue("yt:format").equals("6")){
						mDataBundle.putString("contenturl", attributes.getValue("url"));
					}
					else{
						if(mDataBundle.getString("contenturl") == null)
							mDataBundle.putString("contenturl", attributes.getValue("url"));
					}
				}
			}
			// video id tag
			else if(localName.equalsIgnoreCase("id")){
				// The id element's text is consumed in characters() but not stored; the vid comes
				// from the self link instead.
				if(inEntryTag)
					inVideoIdTag = true;
			}
			// owner tag
			else if(localName.equalsIgnoreCase("name")){
				if(inEntryTag)
					inOwnerTag = true;
			}
			// video id attribute
			else if(localName.equalsIgnoreCase("link")){
				// 自分自身にリンクしているアイテムの項目のID(URL形式)からvideoIDを抜き出す。
				if(inEntryTag &&
				   attributes.getValue("rel")  != null &&
				   attributes.getValue("rel").equalsIgnoreCase("self")){
					String tempString = attributes.getValue("href");
					// 8 is the length of "/videos/", so start+8 is the first character after it.
					int start = tempString.indexOf("/videos/");
					// Keeps the text after "/videos/", e.g. ".../videos/abc123" gives "abc123".
					// When the marker is missing or nothing follows it, the whole href is stored.
					if(start >= 0 && start + 8 < tempString.length())
						mDataBundle.putString("vid", tempString.substring(start+8));
					else
						mDataBundle.putString("vid", tempString);
				}
			}
			// thumbnail
			else if(localName.equalsIgnoreCase("thumbnail")){
				// Thumbnail URLs are collected in document order and attached to the entry at its
				// end tag.
				mThumbUrlArray.add(attributes.getValue("url"));
			}
			// viewcount
			else if(localName.equalsIgnoreCase("statistics")){
				mDataBundle.putString("viewcount", attributes.getValue("viewCount"));
			}
			// rating
			else if(localName.equalsIgnoreCase("rating")){
				mDataBundle.putString("rating", attributes.getValue("average"));
			}
			else if(localName.equalsIgnoreCase("state")){
				// A restricted state sets a flag in the bundle and captures the element's text as
				// "reason".
				if(attributes.getValue("name") != null &&
				   attributes.getValue("name").equalsIgnoreCase("restricted")){
					inYTRestrictTag = true;
					mDataBundle.putBoolean("restricted", true);
				}
			}
		}
		
		public void endElement(String uri, String localName, String qName)
		{
			// The completed entry is sent at once, so FIND_ITEM messages arrive in feed order, one
			// per entry.
			if(localName.equalsIgnoreCase("entry")){
				inEntryTag = false;
				mDataBundle.putStringArrayList("imageurlArray", mThumbUrlArray);
				mThread.sendMessageToMain(FIND_ITEM, mDataBundle);
			}
			else if(qName.equalsIgnoreCase("group")){
				inMediaGroup = false;
			}
		}
		
		public void characters(char[] ch, int start, int length)
		{
			// Only the first characters() call after a flagged tag is used and the flag is then
			// cleared, so text delivered in several chunks keeps only its first chunk.
			if(inMediaTitle){
				mDataBundle.putString("title", new String(ch, start, length));
				inMediaTitle = false;
			}
			else if(inVideoIdTag){
				inVideoIdTag = false;
			}
			else if(inOwnerTag){
				mDataBundle.putString("owner", new String(ch, start, length));
				inOwnerTag = false;
			}
			
			else if(inYTRestrictTag){
				mDataBundle.putString("reason", new String(ch, start, length));
				inYTRestrictTag = false;
			}
		}
	}
}
