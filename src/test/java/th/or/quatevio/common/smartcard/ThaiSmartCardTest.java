/*
 * Runs ThaiSmartCard on the card named by the system property card and checks each bean field
 * against that raw card file, plus the empty-reader case.
 */
package th.or.quatevio.common.smartcard;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.smartcardio.CardException;

import org.junit.Test;

import th.or.quatevio.common.smartcard.bean.DOPAProfileBean;

public class ThaiSmartCardTest {
	@Test
	public void readsEveryFieldOfTheSampleCard() throws Exception {
		Map<String, String> card = new HashMap<>();
		for (String line : Files.readAllLines(Paths.get("stubs/card.txt"))) {
			// Key: the four hex digits of the offset; value: the text after the separator.
			card.put(line.substring(0, 4), line.substring(5));
		}
		System.setProperty("card", "stubs/card.txt");
		DOPAProfileBean p = ThaiSmartCard.readDOPAProfile(true);
		assertEquals(card.get("0004"), p.getCitizenID());
		// The third Thai part is compared with an empty string because the bean keeps no Thai
		// middle name.
		assertEquals(card.get("0011"), String.join("#", p.getNameTH_Prefix(), p.getNameTH_FirstName(), "", p.getNameTH_SurName()));
		assertEquals(card.get("0075"), String.join("#", p.getNameEN_Prefix(), p.getNameEN_FirstName(), p.getNameEN_MiddleName(), p.getNameEN_SurName()));
		assertEquals(card.get("1579"), String.join("#", p.getAddress_No(), p.getAddress_Moo(), p.getAddress_Alley(), p.getAddress_Soi(),
				p.getAddress_Road(), p.getAddress_Tumbol(), p.getAddress_Amphur(), p.getAddress_Province()));
		assertEquals(card.get("00F6"), p.getIssuerAgency() + "/" + p.getIssuerPlace());
		// Three fields joined so one assertion covers the issuer ID, image number and card number.
		assertEquals(card.get("015A") + card.get("1619") + card.get("00E2"), p.getIssuerID() + p.getImageNumber() + p.getCardNumber());
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		// Expected values are Gregorian, after date subtracted 543 from the card's years.
		assertEquals("19800115 20170301 20260114", day.format(p.getBirthDate()) + " " + day.format(p.getIssueDate()) + " " + day.format(p.getExpireDate()));
		assertEquals(Period.between(LocalDate.of(1980, 1, 15), LocalDate.now()).getYears(), p.getAge());
		assertEquals(1, p.getSex());
		byte[] jpeg = Files.readAllBytes(Paths.get("stubs/card.jpg"));
		// Only the leading bytes must match the JPEG, since the 5100 bytes read also include what
		// follows the photo.
		assertArrayEquals(jpeg, Arrays.copyOf(p.getImage(), jpeg.length));
		assertEquals(20 * 255, p.getImage().length);
	}

	@Test(expected = CardException.class)
	public void aReaderWithoutCardThrows() throws Exception {
		// With no card property the reader is empty, so readDOPAProfile throws its CardException.
		System.clearProperty("card");
		ThaiSmartCard.readDOPAProfile(true);
	}
}
