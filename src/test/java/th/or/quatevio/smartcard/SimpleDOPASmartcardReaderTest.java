/*
 * Drives SimpleDOPASmartcardReader.main end to end: a shown, focused text field records each line
 * typed into it and ended with Enter, while run writes a fresh id.sys into a temporary folder that
 * is user.dir during main. Tests inspect that text, the folder's files, the card_holder table and
 * an upload server.
 */
package th.or.quatevio.smartcard;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.UploadStub;

public class SimpleDOPASmartcardReaderTest {
	/**
	 * Expected as the typed text, the id.dat ID entry and the card_holder key.
	 */
	private static final String ID = "1101700234568";
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private static final JTextField field = new JTextField(20);
	private static final StringBuilder typed = new StringBuilder();
	private List<String> sys;

	@BeforeClass
	public static void showField() throws Exception {
		field.addActionListener(e -> {
			typed.append(field.getText()).append('\n');
			field.setText("");
		});
		JFrame frame = new JFrame();
		frame.add(field);
		frame.pack();
		frame.setVisible(true);
		// Up to 100 tries 50 ms apart, about five seconds, for keyboard focus.
		for (int i = 0; i < 100 && !field.isFocusOwner(); i++) {
			field.requestFocus();
			Thread.sleep(50);
		}
	}

	@Before
	public void insertCard() throws Exception {
		// The first three lines are the JDBC URL, user and password that query also uses.
		sys = Files.readAllLines(Paths.get("stubs/id.sys"));
		System.setProperty("card", "stubs/card.txt");
		typed.setLength(0);
	}

	/** Runs main with this upload URL and mode; returns what was typed. */
	private String run(String upload, String mode) throws Exception {
		// id.sys lines: the three database lines, the temp folder path with a trailing slash, the
		// upload URL and the mode.
		Files.write(file("id.sys").toPath(), Arrays.asList(sys.get(0), sys.get(1), sys.get(2), dir.getRoot() + "/", upload, mode));
		String cwd = System.getProperty("user.dir");
		System.setProperty("user.dir", dir.getRoot().getPath());
		try {
			SimpleDOPASmartcardReader.main(new String[0]);
		} finally {
			System.setProperty("user.dir", cwd);
		}
		// Lets queued key events reach the field before typed is read.
		Thread.sleep(1000);
		return typed.toString();
	}

	private File file(String name) {
		return new File(dir.getRoot(), name);
	}

	private String query(String sql) throws Exception {
		// Returns column one of the first row, or null when there is none.
		try (Connection con = DriverManager.getConnection(sys.get(0), sys.get(1), sys.get(2)); PreparedStatement stmt = con.prepareStatement(sql)) {
			stmt.setString(1, ID);
			ResultSet rs = stmt.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	public void aNewCardIsRecordedAndTypedThenAKnownOneOnlyTyped() throws Exception {
		// returning id yields the result set executeQuery needs; the card becomes new to the
		// database.
		query("delete from card_holder where id = ? returning id");
		assertEquals(ID + "\n", run("", "N"));
		List<String> dat = Arrays.asList(new String(Files.readAllBytes(file("id.dat").toPath())).split("\r\n", -1));
		// 27 parts, with -1 keeping empty ones; the "" below needs at least one empty part.
		assertEquals(27, dat.size());
		assertTrue(dat.containsAll(Arrays.asList("ID," + ID, "EN_MiddleName,Lee", "Sex,1", "CardNumber,2600-0301-01234567", "")));
		assertEquals("Jaidee", query("select en_surname from card_holder where id = ?"));
		assertNotNull(ImageIO.read(file(ID + ".jpg")));
		file(ID + ".jpg").delete();
		// typed is not cleared between runs, so both IDs appear; a known card gets no new photo.
		assertEquals(ID + "\n" + ID + "\n", run("", "N"));
		assertFalse(file(ID + ".jpg").exists());
	}

	@Test
	public void idOnlyModeTypesTheIdAndWritesNothing() throws Exception {
		assertEquals(ID + "\n", run("", "Y"));
		assertFalse(file("id.dat").exists());
	}

	@Test
	public void withoutCardNothingIsWrittenOrTyped() throws Exception {
		System.clearProperty("card");
		assertEquals("", run("", "N"));
		// Only the id.sys that run wrote remains.
		assertEquals(1, dir.getRoot().list().length);
	}

	@Test(expected = SQLException.class)
	public void aDatabaseErrorIsThrown() throws Exception {
		// Index 2 is the database password.
		sys.set(2, "wrong");
		run("", "N");
	}

	@Test
	public void theNewPhotoIsUploaded() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			// Port 0 picks a free port; the socket closes so UploadStub can bind it.
			port = socket.getLocalPort();
		}
		UploadStub.main(new String[] { "" + port, dir.newFolder("up").getPath() });
		query("delete from card_holder where id = ? returning id");
		run("http://localhost:" + port + "/", "N");
		assertArrayEquals(Files.readAllBytes(file(ID + ".jpg").toPath()), Files.readAllBytes(file("up/" + ID + ".jpg").toPath()));
	}
}
