package Core;

import javax.microedition.rms.RecordStore;

/**
 * The game's save record: one RecordStore record holding a version byte and then the bytes the
 * scenes read and write by position, [reset flag: 1 byte][7 top scores][21 level start scores]
 * [highest unlocked level][level][coins], ints of 4 bytes. open() loads the bytes; in write mode
 * close() stores them. Bytes skipped over by a write read back as -1.
 */
public final class SaveStore {
	private final String name;
	private byte[] data = new byte[0];
	private int pos = 0;
	private byte version = 0;
	private boolean writing = false;

	public SaveStore(String name) {
		this.name = name;
	}

	/**
	 * Starts afresh at byte 0, dropping unsaved writes of an earlier open. Returns false when the
	 * store cannot be opened, or in read mode when nothing is stored.
	 */
	public final boolean open(boolean write) {
		this.writing = false;
		this.pos = 0;
		this.data = new byte[0];
		this.version = 0;
		try {
			RecordStore store = RecordStore.openRecordStore(this.name, write);
			try {
				if (store.getNumRecords() > 0) {
					byte[] record = store.getRecord(1);
					if (record != null && record.length > 0) {
						this.version = record[0];
						this.data = new byte[record.length - 1];
						System.arraycopy(record, 1, this.data, 0, this.data.length);
					}
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			// No store yet (read mode) or no storage at all.
			return false;
		}
		this.writing = write;
		return write || this.data.length > 0;
	}

	/**
	 * Stores what was written since open (write mode only) and ends the session.
	 */
	public final void close() {
		if (!this.writing) {
			return;
		}
		this.writing = false;
		byte[] record = new byte[this.data.length + 1];
		record[0] = this.version;
		System.arraycopy(this.data, 0, record, 1, this.data.length);
		try {
			RecordStore store = RecordStore.openRecordStore(this.name, true);
			try {
				if (store.getNumRecords() == 0) {
					store.addRecord(record, 0, record.length);
				} else {
					store.setRecord(1, record, 0, record.length);
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Continues writing at byte pos; version is stored with the record.
	 */
	public final void writeHeader(int pos, byte version) {
		this.pos = pos;
		if (this.writing) {
			this.version = version;
		}
	}

	public final void startRecord(int pos, byte version) {
		writeHeader(pos, version);
	}

	/**
	 * Continues reading at byte pos (version is not checked).
	 */
	public final void select(int pos, byte version) {
		this.pos = pos;
	}

	/**
	 * Reads on from byte 1, past the reset flag.
	 */
	public final void beginRead() {
		this.pos = 1;
	}

	public final void skip() {
		beginRead();
	}

	/**
	 * The version byte recorded with the last write, 0 when none.
	 */
	public final byte readByte() {
		return this.version;
	}

	/**
	 * True past the stored bytes, as a byte of -1.
	 */
	public final boolean readBoolean() {
		boolean value = this.pos >= this.data.length || this.data[this.pos] != 0;
		this.pos++;
		return value;
	}

	/**
	 * Returns -1 past the stored bytes.
	 */
	public final int readInt() {
		int value = -1;
		if (this.pos + 4 <= this.data.length) {
			value = 0;
			for (int i = 0; i < 4; i++) {
				value = value << 8 | this.data[this.pos + i] & 0xFF;
			}
		}
		this.pos += 4;
		return value;
	}

	public final void writeBoolean(boolean value) {
		write(value ? 1 : 0, 1);
	}

	public final void writeInt(int value) {
		write(value, 4);
	}

	// Writes count bytes of value, high byte first; nothing in read mode.
	private void write(int value, int count) {
		if (!this.writing) {
			return;
		}
		if (this.pos + count > this.data.length) {
			byte[] grown = new byte[this.pos + count];
			System.arraycopy(this.data, 0, grown, 0, this.data.length);
			for (int i = this.data.length; i < this.pos; i++) {
				grown[i] = -1;
			}
			this.data = grown;
		}
		for (int shift = (count - 1) * 8; shift >= 0; shift -= 8) {
			this.data[this.pos++] = (byte) (value >> shift);
		}
	}
}
