// Plays the program that uses the library: a session, a run-length decoder and a window that shows them at work.
// Build the library first (mvn -B test), then: java -cp target/classes examples/ViewerExample.java

import com.valtarex.kvm.base.AbstractSession;
import com.valtarex.kvm.base.ByteWriter;
import com.valtarex.kvm.base.Channel;
import com.valtarex.kvm.base.FrameData;
import com.valtarex.kvm.base.HandlerRegistry;
import com.valtarex.kvm.base.KvmPanelController;
import com.valtarex.kvm.base.KvmSessionBase;
import com.valtarex.kvm.base.MouseHandler;
import com.valtarex.kvm.base.MouseTarget;
import com.valtarex.kvm.base.RegionFramebuffer;
import com.valtarex.kvm.base.VideoCanvas;
import com.valtarex.kvm.base.common.PacketData;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.ByteBuffer;
import java.util.Stack;

public class ViewerExample {
	/**
	 * Picture size; sendBands splits WIDTH * HEIGHT = 64000 pixels among its colours, so 4 colours
	 * give 16000 pixels each, which is 50 rows of 320.
	 */
	static final int WIDTH = 320;
	static final int HEIGHT = 200;

	// The session: makes the buffer, channel and mouse handler, hands out packets and prints the input it gets
	static class ExampleSession extends AbstractSession implements HandlerRegistry, ByteWriter, MouseTarget {
		/**
		 * Packets for reuse: findHandler pops one or makes a new one when empty, and setHandler
		 * pushes the handed-back packet here.
		 */
		private final Stack<Packet> pool = new Stack<Packet>();

		/**
		 * The session itself is set as input handler and mouse target, so key and mouse events
		 * reach the print methods below.
		 */
		ExampleSession() {
			frameBuffer = new RegionFramebuffer();
			frameBuffer.setSize(WIDTH, HEIGHT);
			connection = new Channel(this);
			mouseHandler = new MouseHandler();
			inputHandler = this;
			mouseTarget = this;
		}

		public void connect() {
			start();
			connection.start();
		}

		public void disconnect() {
			connection.flush();
		}

		public void setConnected(boolean connected) {
			System.out.println("focus " + connected);
		}

		/**
		 * Sends nothing and always returns 0.
		 */
		public int sendPacket(int type, Object first, Object second) {
			return 0;
		}

		public HandlerRegistry getConnectionInfo() {
			return this;
		}

		/**
		 * The class argument is ignored. clear() sets the position back to 0, so getLength counts
		 * only bytes written after this call.
		 */
		public FrameData findHandler(Class handlerClass) {
			Packet packet = pool.isEmpty() ? new Packet() : pool.pop();
			packet.data.clear();
			return packet;
		}

		/**
		 * The cast throws ClassCastException for any FrameData that is not a Packet.
		 */
		public void setHandler(FrameData packet) {
			pool.push((Packet) packet);
		}

		public void writeByte(int code) {
			System.out.println("key down " + code);
		}

		public void writeShort(int code) {
			System.out.println("key up " + code);
		}

		public void writeFlagged(int code, boolean flag) {
			System.out.println("key flagged " + code + " " + flag);
		}

		public void writeFlaggedShort(int code, boolean flag) {
			System.out.println("key flagged short " + code + " " + flag);
		}

		public void writePacket(PacketData packet) {
			System.out.println("packet " + packet);
		}

		public void mouseMove(int x, int y) {
			System.out.println("mouse move " + x + "," + y);
		}

		public void mouseEnter(int x, int y) {
			System.out.println("mouse enter " + x + "," + y);
		}

		public void mouseExit(int x, int y) {
			System.out.println("mouse exit " + x + "," + y);
		}

		public void mouseDown(int x, int y, int wheelRotation, boolean button1, boolean button2, boolean button3, int clickCount) {
			System.out.println("mouse down " + x + "," + y + buttons(wheelRotation, button1, button2, button3));
		}

		public void mouseUp(int x, int y, int wheelRotation, boolean button1, boolean button2, boolean button3, int clickCount) {
			System.out.println("mouse up " + x + "," + y + buttons(wheelRotation, button1, button2, button3));
		}

		/**
		 * Builds the suffix of the mouse lines, for example (-1, true, false, true) gives "
		 * button1 button3 wheel -1", and all false with rotation 0 gives "".
		 */
		static String buttons(int wheelRotation, boolean button1, boolean button2, boolean button3) {
			return (button1 ? " button1" : "") + (button2 ? " button2" : "") + (button3 ? " button3" : "")
					+ (wheelRotation != 0 ? " wheel " + wheelRotation : "");
		}
	}

	// A packet of (pixel count, ARGB colour) pairs
	static class Packet implements FrameData {
		/**
		 * 512 bytes hold 64 runs of 8 bytes; a further putInt throws BufferOverflowException.
		 */
		final ByteBuffer data = ByteBuffer.allocate(512);

		public int getLength() {
			return data.position();
		}

		/**
		 * Returns the whole backing array, so only the first getLength bytes are data.
		 */
		public byte[] getBytes() {
			return data.array();
		}
	}

	// The decoder: draws the runs of each packet as one frame
	static class RunLengthDecoder extends KvmSessionBase {
		private ByteBuffer runs;

		/**
		 * Each call reads one run of two big-endian ints, a pixel count and then a colour, and
		 * passes them to setScale. When the packet is used up it unlocks and refreshes the state
		 * and returns -4. Setting inputHandler back to null there means a pooled Packet handed in
		 * again is re-wrapped, even though it is the same object.
		 */
		public int readByte() {
			FrameData packet = frameListener.getDefaultHandler();
			if (packet != inputHandler) {
				inputHandler = packet;
				// The limit is set to getLength, so stale bytes past the written runs are not
				// read.
				runs = ByteBuffer.wrap(packet.getBytes(), 0, packet.getLength());
				resetState();
			}
			if (!runs.hasRemaining()) {
				inputHandler = null;
				state.unlock();
				state.refresh();
				return -4;
			}
			int count = runs.getInt();
			state.setScale(runs.getInt(), count);
			return count;
		}

		/**
		 * Bytes left in the current packet, 0 before the first one.
		 */
		public int available() {
			return runs == null ? 0 : runs.remaining();
		}

		public void setConnected(boolean connected) {
		}
	}

	// Sends one picture of horizontal bands, one band a colour
	static void sendBands(Channel channel, int... colours) {
		Packet packet = (Packet) channel.findHandler(Packet.class);
		for (int colour : colours)
			packet.data.putInt(WIDTH * HEIGHT / colours.length).putInt(colour);
		channel.setHandler(packet);
	}

	public static void main(String[] args) throws Exception {
		ExampleSession session = new ExampleSession();
		Channel channel = (Channel) session.getDisplay();
		session.setFrameSource(new RunLengthDecoder());

		VideoCanvas canvas = new VideoCanvas(session.getMouseHandler());
		KvmPanelController controller = new KvmPanelController();
		controller.setup(session, canvas);
		session.addFeature(controller);
		session.getOptions().attach(canvas);

		Frame frame = new Frame("ViewerExample");
		frame.add(canvas);
		frame.pack();
		// An AWT Frame does not close by itself, so closing the window ends the JVM here.
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				System.exit(0);
			}
		});
		frame.setVisible(true);
		// Focus on the canvas sends key events to it.
		canvas.requestFocus();

		session.connect();
		// Four bands of 50 rows each; main then returns while the AWT event thread keeps the
		// window running.
		sendBands(channel, 0xFFCC0000, 0xFF00CC00, 0xFF0000CC, 0xFFCCCC00);
		Thread.sleep(3000);
		// Five bands of 12800 pixels, 40 rows each.
		sendBands(channel, 0xFF00CCCC, 0xFFCC00CC, 0xFFFFFFFF, 0xFF808080, 0xFFFF8000);
	}
}
