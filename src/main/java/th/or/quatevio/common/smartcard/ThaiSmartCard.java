/*
 * readDOPAProfile fills a DOPAProfileBean field by field through read, which sends one read
 * command per offset and length, fetches a 61xx answer with GET RESPONSE and requires 9000; text
 * and date then decode the bytes. The card is disconnected in finally, even when a read fails.
 */
package th.or.quatevio.common.smartcard;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Date;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactory;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

import th.or.quatevio.common.smartcard.bean.DOPAProfileBean;

/**
 * Reads a Thai national ID card (DOPA card) in the first reader that holds a card.
 */
public class ThaiSmartCard {
	/**
	 * Class loading fails if the JVM lacks TIS-620.
	 */
	private static final Charset TIS620 = Charset.forName("TIS-620");

	public static DOPAProfileBean readDOPAProfile(boolean readImage) throws CardException, DecoderException, ParseException {
		CardTerminal terminal = null;
		for (CardTerminal t : TerminalFactory.getDefault().terminals().list()) {
			// The null check keeps the first reader with a card.
			if (terminal == null && t.isCardPresent()) {
				terminal = t;
			}
		}
		if (terminal == null) {
			throw new CardException("No card in a reader");
		}
		Card card = terminal.connect("*");
		try {
			CardChannel ch = card.getBasicChannel();
			// ISO 7816 SELECT by application ID; every field read below goes over this same
			// channel after it.
			ch.transmit(new CommandAPDU(Hex.decodeHex("00A4040008A000000054480001")));
			DOPAProfileBean profile = new DOPAProfileBean();
			profile.setCitizenID(text(ch, 0x0004, 13));
			// Limit -1 keeps trailing empty parts, so setNames still finds four entries.
			profile.setNames(text(ch, 0x0011, 100).split("#", -1), text(ch, 0x0075, 100).split("#", -1));
			Date birth = date(text(ch, 0x00D9, 8));
			int age = Period.between(birth.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(), LocalDate.now()).getYears();
			profile.setBirth(birth, age, Integer.parseInt(text(ch, 0x00E1, 1)));
			profile.setAddress(text(ch, 0x1579, 160).split("#", -1));
			// Splits at the first slash only; text without a slash makes issuer[1] throw.
			String[] issuer = text(ch, 0x00F6, 100).split("/", 2);
			// Issuer ID, image and card number are read from gaps between known fields.
			profile.setIssue(text(ch, 0x015A, 13), issuer[0], issuer[1], date(text(ch, 0x0167, 8)), date(text(ch, 0x016F, 8)));
			byte[] image = null;
			if (readImage) {
				ByteArrayOutputStream photo = new ByteArrayOutputStream();
				// Twenty 255-byte chunks from 0x017B, 5100 bytes whatever the photo's size.
				for (int i = 0; i < 20; i++) {
					byte[] chunk = read(ch, 0x017B + i * 0xFF, 0xFF);
					photo.write(chunk, 0, chunk.length);
				}
				image = photo.toByteArray();
			}
			profile.setCard(text(ch, 0x1619, 14), text(ch, 0x00E2, 20), image);
			return profile;
		} finally {
			card.disconnect(false);
		}
	}

	private static byte[] read(CardChannel ch, int offset, int length) throws CardException, DecoderException {
		// For offset 0x0004 and length 13 this sends 80B0000402000D; offset must fit four hex
		// digits and length two.
		ResponseAPDU r = ch.transmit(new CommandAPDU(Hex.decodeHex(String.format("80B0%04X0200%02X", offset, length))));
		// SW2 of a 61xx answer is the byte count to fetch with GET RESPONSE.
		if (r.getSW1() == 0x61) {
			r = ch.transmit(new CommandAPDU(Hex.decodeHex(String.format("00C00000%02X", r.getSW2()))));
		}
		if (r.getSW() != 0x9000) {
			throw new CardException("Card answered " + Integer.toHexString(r.getSW()));
		}
		return r.getData();
	}

	private static String text(CardChannel ch, int offset, int length) throws CardException, DecoderException {
		// trim drops surrounding spaces and control characters.
		return new String(read(ch, offset, length), TIS620).trim();
	}

	/** A yyyyMMdd date of the Buddhist era. */
	private static Date date(String buddhist) throws ParseException {
		// 2543 followed by month and day becomes year 2000 with the same month and day; a
		// non-digit year throws NumberFormatException, not ParseException.
		return new SimpleDateFormat("yyyyMMdd").parse(Integer.parseInt(buddhist.substring(0, 4)) - 543 + buddhist.substring(4));
	}
}
