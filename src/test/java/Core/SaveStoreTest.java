package Core;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The save record's rules, on a fresh record store. */
public class SaveStoreTest {
	private SaveStore store;

	@Before
	public void setUp() throws Exception {
		Emu.start();
		store = new SaveStore("EchSanMoi1");
	}

	@Test
	public void readsBackAndOverwritesFromAPositionKeepingTheRest() {
		assertFalse(store.open(false)); // nothing stored
		assertEquals(0, store.readByte());
		assertTrue(store.open(true));
		store.writeBoolean(false);
		store.writeInt(100);
		store.writeInt(-5);
		store.close();
		assertTrue(store.open(false));
		assertFalse(store.readBoolean());
		assertEquals(100, store.readInt());
		assertEquals(-5, store.readInt());
		assertEquals(-1, store.readInt()); // past the stored bytes
		assertEquals(0, store.readByte()); // written without a version

		store.open(true);
		store.writeHeader(5, (byte) 7);
		store.writeInt(9);
		store.writeInt(3);
		store.close();
		store.open(true);
		store.startRecord(21, (byte) 7); // bytes 13 to 20 are skipped
		store.writeInt(4);
		store.close();
		store.open(false);
		assertEquals(7, store.readByte());
		store.beginRead();
		assertEquals(100, store.readInt());
		assertEquals(9, store.readInt());
		assertEquals(3, store.readInt());
		store.select(13, (byte) 7);
		assertEquals(-1, store.readInt());
		assertEquals(-1, store.readInt());
		assertEquals(4, store.readInt());
	}

	@Test
	public void readModeWritesNothingAndReopeningStartsAfresh() {
		store.open(true);
		store.writeBoolean(true);
		store.writeInt(1);
		store.close();
		store.open(false);
		store.readInt();
		store.writeBoolean(false); // read mode: nothing
		store.close();
		store.open(true);
		store.writeBoolean(false); // never closed: dropped by the next open
		store.open(false);
		assertTrue(store.readBoolean());
		store.open(true); // the reader, left at byte 1, is not closed: writing starts at byte 0
		store.writeBoolean(false);
		store.close();
		store.open(false);
		assertFalse(store.readBoolean());
		assertEquals(1, store.readInt());
	}
}
