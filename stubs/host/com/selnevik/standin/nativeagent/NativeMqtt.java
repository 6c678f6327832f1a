// The device SDK's native MQTT client, handed on to Paho: one client per client id the app names, connected to the
// stand-ins' broker (-Dstandin.broker, default tcp://127.0.0.1:1883) whatever host and port the app passes, calling
// back onServerMsgCallback(type, clientId, topic, data) from Paho's threads as the native side does: 0 a message,
// 1 connected, 2 disconnected.
package com.selnevik.standin.nativeagent;

import com.base.jninative.NativeAgent;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

final class NativeMqtt {
	private static final byte[] NONE = new byte[0];
	private static final Map<String, Client> clients = new ConcurrentHashMap<String, Client>();

	private NativeMqtt() {
	}

	private static final class Client implements MqttCallback {
		final String id;
		final MqttAsyncClient paho;
		final MqttConnectOptions options = new MqttConnectOptions();
		final String user, pass, topic;
		volatile boolean destroyed;
		volatile IMqttToken connecting;

		Client(String id, String user, String pass, String topic) throws MqttException {
			this.id = id;
			this.user = user;
			this.pass = pass;
			this.topic = topic;
			String broker = System.getProperty("standin.broker", "tcp://127.0.0.1:1883");
			paho = new MqttAsyncClient(broker, user == null || user.isEmpty() ? id : user, new MemoryPersistence());
			paho.setCallback(this);
			if (user != null && !user.isEmpty()) {
				options.setUserName(user);
				options.setPassword(pass == null ? new char[0] : pass.toCharArray());
			}
			options.setMaxInflight(100);
		}

		void connect() throws MqttException {
			connecting = paho.connect(options, null, new IMqttActionListener() {
				@Override
				public void onSuccess(IMqttToken token) {
					deliver(1, "", NONE);
					subscribeOwnTopic();
				}

				@Override
				public void onFailure(IMqttToken token, Throwable e) {
					deliver(2, "", NONE);
				}
			});
		}

		/** Its own topic, if any; subscribed again, its retained messages come again. */
		void subscribeOwnTopic() {
			if (topic != null && !topic.isEmpty()) {
				subscribe(topic);
			}
		}

		int subscribe(String t) {
			try {
				paho.subscribe(t, 1);
				return 0;
			} catch (MqttException e) {
				return -1;
			}
		}

		void deliver(int type, String t, byte[] data) {
			NativeAgent target = ShadowNativeAgent.callbackTarget();
			if (!destroyed && target != null) {
				target.onServerMsgCallback(type, id, t, data);
			}
		}

		@Override
		public void connectionLost(Throwable cause) {
			deliver(2, "", NONE);
		}

		@Override
		public void messageArrived(String t, MqttMessage message) {
			deliver(0, t, message.getPayload());
		}

		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {
		}
	}

	/**
	 * Adds (or replaces) the client and connects it; topic, if any, is subscribed once connected. The same client named
	 * again while it is connected or connecting is kept, so its id keeps its one connection; connected, it subscribes its
	 * topic again, whose retained messages (the device's online status) come again, and says no connect that wasn't
	 * made. No id: -1.
	 */
	static int add(String clientId, String user, String pass, String topic) {
		if (clientId == null) {
			return -1;
		}
		Client named = client(clientId);
		if (named != null && Objects.equals(named.user, user) && Objects.equals(named.pass, pass)
				&& Objects.equals(named.topic, topic) && named.connecting != null
				&& (named.paho.isConnected() || !named.connecting.isComplete())) {
			if (named.paho.isConnected()) {
				named.subscribeOwnTopic();
			}
			return 0;
		}
		destroy(clientId);
		try {
			Client c = new Client(clientId, user, pass, topic);
			clients.put(clientId, c);
			c.connect();
			return 0;
		} catch (MqttException e) {
			return -1;
		}
	}

	static int subscribe(String clientId, String topic) {
		Client c = client(clientId);
		return c == null ? -1 : c.subscribe(topic);
	}

	static int unsubscribe(String clientId, String topic) {
		Client c = client(clientId);
		try {
			if (c != null) {
				c.paho.unsubscribe(topic);
				return 0;
			}
		} catch (MqttException e) {
			// not connected
		}
		return -1;
	}

	static int publish(String clientId, String topic, String msg) {
		Client c = client(clientId);
		try {
			if (c != null) {
				c.paho.publish(topic, msg.getBytes(), 1, false);
				return 0;
			}
		} catch (MqttException e) {
			// not connected: the message is dropped, as the native client does
		}
		return -1;
	}

	static int reconnect(String clientId) {
		Client c = client(clientId);
		try {
			if (c != null && !c.paho.isConnected()) {
				c.connect();
			}
			return c == null ? -1 : 0;
		} catch (MqttException e) {
			return -1;
		}
	}

	static int disconnect(String clientId) {
		final Client c = client(clientId);
		try {
			if (c != null && c.paho.isConnected()) {
				c.paho.disconnect(null, new IMqttActionListener() {
					@Override
					public void onSuccess(IMqttToken token) {
						c.deliver(2, "", NONE);
					}

					@Override
					public void onFailure(IMqttToken token, Throwable e) {
					}
				});
			}
			return c == null ? -1 : 0;
		} catch (MqttException e) {
			return -1;
		}
	}

	static int destroy(String clientId) {
		Client c = clientId == null ? null : clients.remove(clientId);
		if (c == null) {
			return -1;
		}
		c.destroyed = true;
		try {
			// a connect under way ends first, so it can't take the id back from the client that replaces this one
			if (c.connecting != null) {
				c.connecting.waitForCompletion(5000);
			}
		} catch (MqttException e) {
			// the connect failed
		}
		try {
			if (c.paho.isConnected()) {
				// the native client drops its connection at once: no client that replaces it waits a second
				c.paho.disconnectForcibly(0, 100);
			}
			c.paho.close(true);
		} catch (MqttException e) {
			// already closed
		}
		return 0;
	}

	static int destroyAll() {
		for (String id : new ArrayList<String>(clients.keySet())) {
			destroy(id);
		}
		return 0;
	}

	private static Client client(String clientId) {
		return clientId == null ? null : clients.get(clientId);
	}

	static boolean connected(String clientId) {
		Client c = client(clientId);
		return c != null && c.paho.isConnected();
	}
}
