package com.selnevik.custom.fullvideoview;

import java.io.Serializable;

/**
 * A local video the player opens: its file name and full path.
 */
public class VideoListBean implements Serializable {

	private String video_name;
	private String video_path;

	public String getVideo_name() {
		return video_name;
	}

	public void setVideo_name(String video_name) {
		this.video_name = video_name;
	}

	public String getVideo_path() {
		return video_path;
	}

	public void setVideo_path(String video_path) {
		this.video_path = video_path;
	}
}
