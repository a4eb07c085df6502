/*
 * Registers a provider whose TerminalFactory yields one simulated reader; if property card names a
 * file, its hex-offset text lines (TIS-620) and the .jpg copied at 0x017B fill a space-padded
 * buffer. The applet answers B0 only with status 61xx and sends those bytes on C0.
 */
package stubs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Provider;
import java.util.Arrays;

import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.Util;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactorySpi;

import com.licel.jcardsim.smartcardio.CardSimulator;
import com.licel.jcardsim.smartcardio.CardTerminalSimulator;
import com.licel.jcardsim.utils.AIDUtil;

/**
 * Stand-in for a card reader with a Thai ID card, on jCardSim: TerminalFactory "CardStub". The card
 * is the file that the property "card" names (lines: hex offset, space, text) and the .jpg beside
 * it; without the property the reader holds no card.
 */
public class CardStub extends Provider {
	public CardStub() {
		super("CardStub", 1.0, "card reader stand-in");
		put("TerminalFactory.CardStub", Factory.class.getName());
	}

	public static class Factory extends TerminalFactorySpi {
		public Factory(Object params) {
		}

		@Override
		protected CardTerminals engineTerminals() {
			CardTerminals terminals = CardTerminalSimulator.terminals("CardStub reader");
			String file = System.getProperty("card");
			if (file != null) {
				try {
					byte[] data = IdApplet.data = new byte[0x1627];
					Arrays.fill(data, (byte) ' ');
					byte[] photo = Files.readAllBytes(Paths.get(file.replaceFirst("\\.txt$", ".jpg")));
					System.arraycopy(photo, 0, data, 0x017B, photo.length);
					for (String line : Files.readAllLines(Paths.get(file))) {
						byte[] text = line.substring(5).getBytes("TIS-620");
						System.arraycopy(text, 0, data, Integer.parseInt(line.substring(0, 4), 16), text.length);
					}
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
				CardSimulator card = new CardSimulator();
				card.installApplet(AIDUtil.create("A000000054480001"), IdApplet.class);
				card.assignToTerminal(terminals.getTerminal("CardStub reader"));
			}
			return terminals;
		}
	}

	public static class IdApplet extends Applet {
		static byte[] data;
		private short offset, length;

		public static void install(byte[] bArray, short bOffset, byte bLength) {
			new IdApplet().register();
		}

		@Override
		public void process(APDU apdu) {
			byte[] buf = apdu.getBuffer();
			if (selectingApplet()) {
				return;
			}
			if (buf[ISO7816.OFFSET_INS] == (byte) 0xB0) {
				apdu.setIncomingAndReceive();
				offset = Util.getShort(buf, ISO7816.OFFSET_P1);
				length = (short) (buf[ISO7816.OFFSET_CDATA + 1] & 0xFF);
				ISOException.throwIt((short) (0x6100 | length));
			}
			if (buf[ISO7816.OFFSET_INS] != (byte) 0xC0) {
				ISOException.throwIt(ISO7816.SW_INS_NOT_SUPPORTED);
			}
			Util.arrayCopyNonAtomic(data, offset, buf, (short) 0, length);
			apdu.setOutgoingAndSend((short) 0, length);
		}
	}
}
