// The framing the devices' local set-up sockets use (PT180Socket, LanSocket, belrazo TcpSocket), for the device
// stand-in and the native stand-in's link to it: 3 header bytes 01 03 02, a 2-byte big-endian length, UTF-8 JSON.
// TcpSocket's requests carry a 10-byte header instead (55 AA 5A A5, the length, a 4-byte type); both are read.
package com.selnevik.standin.device;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class Frame {
	private Frame() {
	}

	/** The body of the next frame, or null at the end of the stream. */
	public static String read(InputStream in) throws IOException {
		DataInputStream data = new DataInputStream(in);
		int first = data.read();
		if (first < 0) {
			return null;
		}
		int length;
		if (first == 0x55) {
			data.skipBytes(3);
			length = data.readUnsignedShort();
			data.skipBytes(4);
		} else {
			data.skipBytes(2);
			length = data.readUnsignedShort();
		}
		byte[] body = new byte[length];
		try {
			data.readFully(body);
		} catch (EOFException e) {
			return null;
		}
		return new String(body, StandardCharsets.UTF_8);
	}

	public static void write(OutputStream out, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		byte[] frame = new byte[5 + body.length];
		frame[0] = 0x01;
		frame[1] = 0x03;
		frame[2] = 0x02;
		frame[3] = (byte) (body.length >> 8);
		frame[4] = (byte) body.length;
		System.arraycopy(body, 0, frame, 5, body.length);
		out.write(frame);
		out.flush();
	}
}
