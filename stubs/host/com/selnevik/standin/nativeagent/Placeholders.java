// What the native stand-in gives where the device SDK would give media: no video is decoded or drawn, so a snapshot
// is a small grey JPEG (16:9) and a recording a file holding only an MP4 file-type box.
package com.selnevik.standin.nativeagent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class Placeholders {
	private static final byte[] MP4 = {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'm', 'p', '4', '1'};

	private Placeholders() {
	}

	static byte[] jpeg() {
		BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.GRAY);
		g.fillRect(0, 0, 64, 36);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	static byte[] mp4() {
		return MP4.clone();
	}

	/** Writes the bytes at the path; 0, or -1 if it can't be written. */
	static int write(String path, byte[] data) {
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}
}
