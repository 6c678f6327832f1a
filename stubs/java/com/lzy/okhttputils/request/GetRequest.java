// Stand-in for okhttputils' GET request (com.lzy.okhttputils.request, not served by any registry): a URL and a tag,
// run by okhttp3 when executed.
package com.lzy.okhttputils.request;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.FileCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class GetRequest {
	private final String url;
	private Object tag;

	public GetRequest(String url) {
		this.url = url;
	}

	public GetRequest tag(Object tag) {
		this.tag = tag;
		return this;
	}

	/** Downloads in the background; the callback hears of progress, success and failure on the main thread. */
	public void execute(final FileCallback callback) {
		Request request = new Request.Builder().url(url).tag(tag).get().build();
		OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				callback.deliverError(call, null, e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				callback.save(call, response);
			}
		});
	}
}
