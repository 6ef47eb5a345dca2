/*
 * Defines integer codes for messages passed between a client and a service, plus a helper that
 * builds the song-title notification as an android.os.Message.
 */
package com.Galrero.android.YoutubeRadio;

import android.os.Message;
import android.os.Parcel;

public class ServiceMessage {
//Message to receive from client
final static int SERVICE_PLAY = 0;
final static int SERVICE_STOP = 1;
final static int SERVICE_PAUSE = 2;
final static int SERVICE_GONEXT=3;
final static int SERVICE_GOPREV=4;
final static int SERVICE_PREPARING=5;
final static int SERVICE_START = 6;
//Message to send to client
final static int SERVICE_NOTIFYSONGTITLE = 251;
final static int SERVICE_NOTIFYSONGDURATION = 250;
final static int SERVICE_NOTIFYCURRPOS = 252;
final static int SERVICE_NOTIFYBUFFER = 253;
final static int SERVICE_NOTIFYSTATUS = 254;
final static int SERVICE_NOTIFYDISCONNECT = 249;
final static int SERVICE_DEBUG=255;

/**
 * Writes the title into a Parcel and rewinds it to position 0 before passing it to the
 * ServiceUrlString constructor, then stores that object in the message data under the key "title".
 */
static Message getSendTitleMessage(String title){
	Message msg = Message.obtain(null,SERVICE_NOTIFYSONGTITLE);
	Parcel p = Parcel.obtain();
	p.writeString(title);
	p.setDataPosition(0);
	ServiceUrlString s=new ServiceUrlString(p);
	msg.getData().putParcelable("title", s);
	
	// The Parcel goes back to the pool here, so nothing may touch it after this method returns.
	p.recycle();
	return msg;
}
}
