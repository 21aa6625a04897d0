/*
 * Checks what a TestSession reports: a system property read at construction, and the events a
 * listener hears, in order, from start to stop.
 */
package com.valtarex.kvm.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.valtarex.kvm.base.event.SessionListener;

import java.beans.PropertyChangeEvent;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SessionTest {
	@Test
	public void listenersHearTheSession() throws Exception {
		// The constructor reads the property with its spaces trimmed; it is then cleared so other
		// tests start without it.
		System.setProperty("kvm.mouseOptions", " true ");
		TestSession session = new TestSession();
		System.clearProperty("kvm.mouseOptions");
		assertEquals(Boolean.TRUE, session.getProperty("mouseOptions"));
		assertEquals(Boolean.FALSE, session.getProperty("outputActive"));

		final List<String> heard = new ArrayList<String>();
		SessionListener listener = new SessionListener() {
			public void onSessionStart(KvmSession session) {
				heard.add("start");
			}

			public void onSessionClosed(KvmSession session) {
				heard.add("closed");
			}

			public void onSessionUpdate(KvmSession session, FrameSource source) {
				heard.add("update");
			}

			public void onFeatureSwitched(KvmSession session, KvmInputHandler oldHandler, KvmInputHandler newHandler) {
				heard.add("switched " + oldHandler + " " + (newHandler == session.getFeature()));
			}

			public void propertyChange(PropertyChangeEvent event) {
				heard.add(event.getPropertyName() + "=" + event.getNewValue());
			}
		};
		session.addListener(listener);
		// Added twice, the listener still hears each event once.
		session.addListener(listener);
		session.start();
		TestSession.Decoder decoder = new TestSession.Decoder();
		session.setFrameSource(decoder);
		session.addFeature(new KvmPanelController());
		session.setOutput(new ByteArrayOutputStream());
		session.setProperty("depth", " 16 ");
		session.stop();
		// The first feature replaces null, the output and depth changes arrive as property events,
		// and the depth value keeps its spaces.
		assertEquals("[start, update, switched null true, outputActive=true, depth= 16 , closed]", heard.toString());
		assertSame(session.getMouseHandler(), decoder.getFrameBuffer());
		// getIntProperty trims and parses " 16 " to 16, and a missing key gives the default.
		assertEquals(Integer.valueOf(16), session.getIntProperty("depth", null));
		assertEquals(Integer.valueOf(3), session.getIntProperty("missing", 3));
	}
}
