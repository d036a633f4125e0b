package com.calretro.epvweb.shared.ima;

import java.util.ArrayList;

import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * One image annotation library as the server sends it: the annotation lines, URL-encoded in
 * transit. urlDecode runs on the client and turns them back into plain lines.
 */
public class ERIma implements IsSerializable {
	public ArrayList<String> annotations = new ArrayList<String>();

	public void urlDecode() {
		for (int i = 0; i < annotations.size(); i++)
			annotations.set(i, URL.decodeQueryString(annotations.get(i)));
	}
}
