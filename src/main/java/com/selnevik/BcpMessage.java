/*
 * Builds outgoing message strings for a messaging layer. Most static helpers wrap a sender, a
 * recipient and a Bundle of fields into nested JSON, either as a "message" object holding a
 * "request" object or as a top-level "cmd"/"msg" pair. The others write small XML fragments made
 * of an "action" element followed by one element per Bundle entry. The JSON builders catch every
 * exception, print the stack trace and return obj.toString(), so a failure midway usually yields
 * "{}" because the outer object is filled last. BcpMessage instances carry two strings across a
 * Parcel, written and read in the same order.
 */
package com.selnevik;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Xml;

import com.base.database.AccesssoryBean;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * Parcelable pair of strings; the static builders below never use these instances.
 */
public class BcpMessage implements Parcelable {
	/**
	 * Package-private, so other classes in com.selnevik can read and set it directly.
	 */
	String remote;
	String signal;

	public BcpMessage(String remote, String signal) {
		this.remote = remote;
		this.signal = signal;
	}

	/**
	 * Reads remote then signal, the same order writeToParcel writes them. Swapping either side
	 * would swap the two fields after unparceling.
	 */
	public BcpMessage(Parcel in) {
		this.remote = in.readString();
		this.signal = in.readString();
	}

	/**
	 * Declared with the raw Creator type, but each method returns BcpMessage objects built from
	 * the Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		public BcpMessage createFromParcel(Parcel in) {
			return new BcpMessage(in);
		}

		public BcpMessage[] newArray(int size) {
			return new BcpMessage[size];
		}

	};

	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors, which is true since only two strings
		// are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.remote);
		dest.writeString(this.signal);
	}

	/**
	 * For from "a", to "b" and action "on", the result is message with type "chat", to "b", from
	 * "a", ack_mark "0" and request {"action":"on"}. The key order in the text depends on the
	 * JSONObject implementation.
	 */
	public static final String buildActionMessage(String from,String to, String action) {
		JSONObject obj = new JSONObject();
		JSONObject OBJMessage = new JSONObject();
		try {
			OBJMessage.put("type", "chat");
			OBJMessage.put("to", to);
			OBJMessage.put("from", from);
			// ack_mark is the string "0", not the number 0, in every builder that sets it.
			OBJMessage.put("ack_mark", "0");			
			JSONObject OBJRequest = new JSONObject();
			OBJRequest.put("action", action);				
			OBJMessage.put("request", OBJRequest);
			obj.put("message", OBJMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return obj.toString();
	}
	
	/**
	 * Copies each Bundle entry into msg, then puts under str an array holding at most one object,
	 * built from the list entry at index a. An empty list gives an empty array. An index a that is
	 * out of range throws inside the try, and the method returns "{}". The flag "is" picks the key
	 * "attr" when true and "sos_sw" when false; both keys hold getmAcType().
	 */
	public static final String buildActionMessageAw1Arrays(int cmd,Bundle android,List<AccesssoryBean> list,int a,String str,boolean is) {
		JSONObject obj = new JSONObject();
		JSONObject OBJMessage = new JSONObject();
		try {
			for (String key : android.keySet()) {
				// Values go in as stored in the Bundle, without conversion to strings, so an int
				// stays a JSON number.
				OBJMessage.put(key, android.get(key));
			}
			JSONArray array  = new JSONArray();
			// This checks only that the list is non-empty; it does not check that index a is in
			// range.
			if(list.size()>0)
			{
				JSONObject Json = new JSONObject();
				Json.put("pid", list.get(a).getmPid());
				Json.put("name", list.get(a).getmAcName());
				if(is)
					Json.put("attr", list.get(a).getmAcType());
				else
					Json.put("sos_sw", list.get(a).getmAcType());
				array.put(Json);
			}
			// Put after the Bundle copy, so a Bundle key equal to str is replaced by the array.
			OBJMessage.put(str, array);
			obj.put("cmd", cmd);
			obj.put("msg", OBJMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return obj.toString();
	}
	
	/**
	 * Flattens the second Bundle into one object and wraps it in a one-element array. For a Bundle
	 * {id:1} and str "dev", msg gets "dev":[{"id":1}]. The overload at 134 would give
	 * "dev":{"id":1} instead.
	 */
	public static final String buildActionMessageAw1Array(int cmd,Bundle android,String str,Bundle Bundle) {
		JSONObject obj = new JSONObject();
		JSONObject OBJMessage = new JSONObject();
		try {
			
			for (String key : android.keySet()) {
				OBJMessage.put(key, android.get(key));
			}
			
			JSONObject obj1 = new JSONObject();
			for (String key : Bundle.keySet()) {
				obj1.put(key, Bundle.get(key));
				
			
			}
			JSONArray array = new JSONArray();
			array.put(obj1);
			OBJMessage.put(str, array);
		
			
			obj.put("cmd", cmd);
			obj.put("msg", OBJMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return obj.toString();
	}
	
	
/**
 * Same as the array variant, but the flattened second Bundle is stored directly as an object under
 * str.
 */
public static final String buildActionMessageAw1(int cmd,Bundle android,String str,Bundle Bundle) {
		
		JSONObject obj = new JSONObject();
		JSONObject OBJMessage = new JSONObject();
		try {
			
			for (String key : android.keySet()) {
				OBJMessage.put(key, android.get(key));
			}
			
			JSONObject obj1 = new JSONObject();
			for (String key : Bundle.keySet()) {
				obj1.put(key, Bundle.get(key));
				
			
			}
			OBJMessage.put(str, obj1);
			
			obj.put("cmd", cmd);
			obj.put("msg", OBJMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return obj.toString();
	}
	
/**
 * Simplest cmd form: the result is {"cmd":cmd,"msg":{...Bundle entries...}}. An empty Bundle gives
 * "msg":{}.
 */
public static final String buildActionMessageAw1(int cmd,Bundle android) {
		
		JSONObject obj = new JSONObject();
		JSONObject OBJMessage = new JSONObject();
		try {
			for (String key : android.keySet()) {
				OBJMessage.put(key, android.get(key));
			}	
			obj.put("cmd", cmd);
			obj.put("msg", OBJMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return obj.toString();
	}

/**
 * Uses the cmd/msg layout and puts the caller's JSONObject under str after the Bundle entries.
 * Calling this with a null literal is ambiguous against the JSONArray overload, so the argument
 * must be typed.
 */
public static final String buildActionMessageAw1(int cmd,Bundle android,JSONObject value,String str) {
	
	JSONObject obj = new JSONObject();
	JSONObject OBJMessage = new JSONObject();
	try {
		for (String key : android.keySet()) {
			OBJMessage.put(key, android.get(key));
		}	
		OBJMessage.put(str,value);
		obj.put("cmd", cmd);
		obj.put("msg", OBJMessage);
	} catch (Exception e) {
		e.printStackTrace();
	}

	return obj.toString();
}

/**
 * JSONArray twin of the overload above, with the same layout and the same overwrite order.
 */
public static final String buildActionMessageAw1(int cmd,Bundle android,JSONArray value,String str) {
	
	JSONObject obj = new JSONObject();
	JSONObject OBJMessage = new JSONObject();
	try {
		for (String key : android.keySet()) {
			OBJMessage.put(key, android.get(key));
		}	
		OBJMessage.put(str,value);
		obj.put("cmd", cmd);
		obj.put("msg", OBJMessage);
	} catch (Exception e) {
		e.printStackTrace();
	}

	return obj.toString();
}

	/**
	 * Chat layout like the first builder, but every Bundle value is turned into text. An int 3
	 * becomes "3", and a null value throws NullPointerException, which is caught and gives "{}".
	 */
	public static final String buildActionMessage(String from,String to, Bundle action) {
		JSONObject obj = new JSONObject();
		JSONObject OBJMessage = new JSONObject();
		try {
			OBJMessage.put("type", "chat");
			OBJMessage.put("to", to);
			OBJMessage.put("from", from);
			OBJMessage.put("ack_mark", "0");			
			JSONObject OBJRequest = new JSONObject();
			for (String key : action.keySet()) {
				// Each entry replaces any earlier request key of the same name, and Bundle keys
				// are unique, so each one appears once.
				OBJRequest.put(key, action.get(key).toString());				
			}
			OBJMessage.put("request", OBJRequest);
			obj.put("message", OBJMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Broadcast layout: adds username and subject next to to/from and keeps Bundle values with
	 * their original types, unlike the chat builders that stringify them.
	 */
	public static final String buildActionMessageK1(String username,String from,String to,String subject, Bundle action) {
		JSONObject obj = new JSONObject();
		JSONObject OBJMessage = new JSONObject();
		try {
			OBJMessage.put("type", "broadcast");
			OBJMessage.put("to", to);
			OBJMessage.put("from", from);
			OBJMessage.put("username", username);
			OBJMessage.put("ack_mark", "0");
			OBJMessage.put("subject", subject);					
			JSONObject OBJRequest = new JSONObject();
			for (String key : action.keySet()) {
				OBJRequest.put(key, action.get(key));				
			}
			OBJMessage.put("request", OBJRequest);
			obj.put("message", OBJMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
/**
 * Bundle values are stringified here, and value is added afterward under str. A Bundle key equal
 * to str is therefore replaced by the JSONObject.
 */
public static final String buildActionMessageK1(String username,String from,String to,String subject, Bundle action,String str,JSONObject value) {
		
		JSONObject obj = new JSONObject();
		JSONObject OBJMessage = new JSONObject();
		try {
			OBJMessage.put("type", "broadcast");
			OBJMessage.put("to", to);
			OBJMessage.put("from", from);
			OBJMessage.put("username", username);
			OBJMessage.put("ack_mark", "0");
			OBJMessage.put("subject", subject);					
			JSONObject OBJRequest = new JSONObject();
			for (String key : action.keySet()) {
				OBJRequest.put(key, action.get(key).toString());				
			}
			OBJRequest.put(str, value);
			OBJMessage.put("request", OBJRequest);
			obj.put("message", OBJMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

/**
 * The argument order differs from buildActionMessageK1: the Bundle comes before subject here, so
 * both are easy to swap at a call site. The JSONArray goes under str inside request.
 */
public static final String buildActionMessagek1(String username,String from,String to, Bundle action,String subject,String str,JSONArray value) {
	JSONObject obj = new JSONObject();
	JSONObject OBJMessage = new JSONObject();
	try {
		OBJMessage.put("type", "broadcast");
		OBJMessage.put("to", to);
		OBJMessage.put("from", from);
		OBJMessage.put("username", username);
		OBJMessage.put("ack_mark", "0");
		OBJMessage.put("subject", subject);					
		JSONObject OBJRequest = new JSONObject();
		for (String key : action.keySet()) {
			OBJRequest.put(key, action.get(key).toString());				
		}
		OBJRequest.put(str, value);
		OBJMessage.put("request", OBJRequest);
		obj.put("message", OBJMessage);
	} catch (Exception e) {
		e.printStackTrace();
	}
	return obj.toString();
}
	/**
	 * Takes the same parameters and builds the same broadcast structure as the five-argument
	 * buildActionMessageK1, with Bundle values kept unconverted.
	 */
	public static final String buildActionMessage(String username,String from,String to,String subject, Bundle action) {
		JSONObject obj = new JSONObject();
		JSONObject OBJMessage = new JSONObject();
		try {
			OBJMessage.put("type", "broadcast");
			OBJMessage.put("to", to);
			OBJMessage.put("from", from);
			OBJMessage.put("username", username);
			OBJMessage.put("ack_mark", "0");
			OBJMessage.put("subject", subject);					
			JSONObject OBJRequest = new JSONObject();
			for (String key : action.keySet()) {
				OBJRequest.put(key, action.get(key));				
			}
			OBJMessage.put("request", OBJRequest);
			obj.put("message", OBJMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	/**
	 * Chat layout with stringified Bundle values. The subject parameter is used as the request key
	 * for the array, not as a subject field.
	 */
	public static final String buildActionMessage(String from,String to, Bundle action, String subject , JSONArray array) {
		JSONObject obj = new JSONObject();
		JSONObject OBJMessage = new JSONObject();
		try {
			OBJMessage.put("type", "chat");
			OBJMessage.put("to", to);
			OBJMessage.put("from", from);
			OBJMessage.put("ack_mark", "0");
			JSONObject OBJRequest = new JSONObject();
			for (String key : action.keySet()) {
				OBJRequest.put(key, action.get(key).toString());				
			}
			// Set after the Bundle loop, so the array wins if the Bundle has a key equal to
			// subject.
			OBJRequest.put(subject, array);				
			OBJMessage.put("request", OBJRequest);
			obj.put("message", OBJMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Writes an XML declaration for utf-8 with standalone set, then
	 * <request><action>actionStr</action></request>. The serializer escapes markup characters in
	 * actionStr as text.
	 */
	public static final String buildActionMessage(String actionStr) {
		StringWriter writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		String action = null;
		try {
			serializer.setOutput(writer);
			serializer.startDocument("utf-8", true);
			String request = "request";
			serializer.startTag(null, request);
			action = "action";
			serializer.startTag(null, action);
			// Only IOException is caught here. A null actionStr or another runtime error
			// propagates to the caller.
			serializer.text(actionStr);
			serializer.endTag(null, action);
			serializer.endTag(null, request);
			serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}

	/**
	 * After the action element, each Bundle key becomes an element name inside request, with the
	 * value's toString() as text. Keys must therefore be usable as XML element names.
	 */
	public static final String buildActionMessage(String actionStr, Bundle bundle) {
		StringWriter writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		String action = null;
		try {
			serializer.setOutput(writer);
			serializer.startDocument("utf-8", true);
			String request = "request";
			serializer.startTag(null, request);
			action = "action";
			serializer.startTag(null, action);
			serializer.text(actionStr);
			serializer.endTag(null, action);
			for (String key : bundle.keySet()) {
				Object object = bundle.get(key);
				serializer.startTag(null, key);
				// A null Bundle value throws NullPointerException here, which the IOException
				// handler does not catch.
				serializer.text(object.toString());
				serializer.endTag(null, key);
			}
			serializer.endTag(null, request);
			serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}
	/**
	 * Broadcast layout with raw Bundle values, plus the array placed under the caller-chosen key
	 * str inside request.
	 */
	public static final String buildActionMessagePhone(String username,String from,String to,String subject, Bundle action,JSONArray array,String str) {
		JSONObject obj = new JSONObject();
		JSONObject OBJMessage = new JSONObject();
		try {
			OBJMessage.put("type", "broadcast");
			OBJMessage.put("to", to);
			OBJMessage.put("from", from);
			OBJMessage.put("username", username);
			OBJMessage.put("ack_mark", "0");
			OBJMessage.put("subject", subject);					
			JSONObject OBJRequest = new JSONObject();
			for (String key : action.keySet()) {
				OBJRequest.put(key, action.get(key));				
			}
			OBJRequest.put(str, array);
			OBJMessage.put("request", OBJRequest);
			obj.put("message", OBJMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	/**
	 * Same as the previous overload, but the array key is fixed to "GsmPhoneNumberList".
	 */
	public static final String buildActionMessagePhone(String username,String from,String to,String subject, Bundle action,JSONArray array) {
		JSONObject obj = new JSONObject();
		JSONObject OBJMessage = new JSONObject();
		try {
			OBJMessage.put("type", "broadcast");
			OBJMessage.put("to", to);
			OBJMessage.put("from", from);
			OBJMessage.put("username", username);
			OBJMessage.put("ack_mark", "0");
			OBJMessage.put("subject", subject);					
			JSONObject OBJRequest = new JSONObject();
			for (String key : action.keySet()) {
				OBJRequest.put(key, action.get(key));				
			}
			OBJRequest.put("GsmPhoneNumberList", array);
			OBJMessage.put("request", OBJRequest);
			obj.put("message", OBJMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

/**
 * Both Bundles are stringified. The second one becomes a nested object under str, so {level:5}
 * ends up as "str":{"level":"5"}. The Bundle comes before subject in the argument order.
 */
public static final String buildActionMessagek2(String username,String from,String to, Bundle action,String subject,String str,Bundle value) {
	
	JSONObject obj = new JSONObject();
	JSONObject OBJMessage = new JSONObject();
	try {
		OBJMessage.put("type", "broadcast");
		OBJMessage.put("to", to);
		OBJMessage.put("from", from);
		OBJMessage.put("username", username);
		OBJMessage.put("ack_mark", "0");
		OBJMessage.put("subject", subject);					
		JSONObject OBJRequest = new JSONObject();
		for (String key : action.keySet()) {
			OBJRequest.put(key, action.get(key).toString());				
		}
		JSONObject obj1 = new JSONObject();
		for (String key : value.keySet()) {
			obj1.put(key, value.get(key).toString());				
		}
		OBJRequest.put(str, obj1);
		OBJMessage.put("request", OBJRequest);
		obj.put("message", OBJMessage);
	} catch (Exception e) {
		e.printStackTrace();
	}
	return obj.toString();
}
/**
 * Adds two objects to request under keys x and y, in that order. If x equals y, valuey replaces
 * valuex.
 */
public static final String buildActionMessageHUE(String username,String from,String to,String subject, Bundle action,String x,JSONObject valuex,String y,JSONObject valuey) {
	JSONObject obj = new JSONObject();
	JSONObject OBJMessage = new JSONObject();
	try {
		OBJMessage.put("type", "broadcast");
		OBJMessage.put("to", to);
		OBJMessage.put("from", from);
		OBJMessage.put("username", username);
		OBJMessage.put("ack_mark", "0");
		OBJMessage.put("subject", subject);					
		JSONObject OBJRequest = new JSONObject();
		for (String key : action.keySet()) {
			OBJRequest.put(key, action.get(key).toString());				
		}	
		OBJRequest.put(x, valuex);
		OBJRequest.put(y, valuey);
		OBJMessage.put("request", OBJRequest);
		obj.put("message", OBJMessage);
	} catch (Exception e) {
		e.printStackTrace();
	}
	return obj.toString();
}
	/** For UPNP **/

	public static final String buildUpnpActionMessage(String actionStr) {
		// Unlike buildActionMessage(String), this writes no XML declaration and no request
		// wrapper, so the output is only <action>actionStr</action>. The variable xl only carries
		// the final string.
		String xl = "";
		StringWriter writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		String action = null;
		try {
			serializer.setOutput(writer);
			action = "action";
			serializer.startTag(null, action);
			serializer.text(actionStr);
			serializer.endTag(null, action);
			// endDocument closes any open tags and flushes the serializer into the writer before
			// toString() is read.
			serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		xl = writer.toString();
		return xl;
	}

	/**
	 * The output is the action element followed by one sibling element per Bundle entry, with no
	 * declaration or enclosing element. For action "play" and {vol:3}, it is
	 * <action>play</action><vol>3</vol>.
	 */
	public static final String buildUpnpActionMessage(String actionStr, Bundle bundle) {
		StringWriter writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		String action = null;
		try {
			serializer.setOutput(writer);
			action = "action";
			serializer.startTag(null, action);
			serializer.text(actionStr);
			serializer.endTag(null, action);
			for (String key : bundle.keySet()) {
				Object object = bundle.get(key);
				serializer.startTag(null, key);
				serializer.text(object.toString());
				serializer.endTag(null, key);
			}
			serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}

	/**
	 * The message holds only the fixed subject "video" and a request of raw Bundle values. It has
	 * no type, to, from or ack_mark fields, unlike the other message layouts.
	 */
	public static final String buildActionMessage_H(String from,String to, Bundle action) {
		JSONObject obj = new JSONObject();
		JSONObject OBJMessage = new JSONObject();
		try {
			OBJMessage.put("subject", "video");
			JSONObject OBJRequest = new JSONObject();
			for (String key : action.keySet()) {
				OBJRequest.put(key, action.get(key));				
			}
			OBJMessage.put("request", OBJRequest);
			obj.put("message", OBJMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	/**
	 * Same as the three-argument form, with the array added under "motion_region_array" after the
	 * Bundle entries.
	 */
	public static final String buildActionMessage_H(String from,String to, Bundle action,JSONArray array) {
		JSONObject obj = new JSONObject();
		JSONObject OBJMessage = new JSONObject();
		try {
			OBJMessage.put("subject", "video");
			JSONObject OBJRequest = new JSONObject();
			for (String key : action.keySet()) {
				OBJRequest.put(key, action.get(key));				
			}
			OBJRequest.put("motion_region_array", array);
			OBJMessage.put("request", OBJRequest);
			obj.put("message", OBJMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
