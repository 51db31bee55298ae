/*
 * Keeps one byte-array record in a named record store, opening and closing the store on every
 * call. save creates the store if needed, then adds or overwrites record 1. load opens only an
 * existing store and returns record 1, or null. Neither method uses pos.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreHolder {

	/** 记录存储 */
	private RecordStore rs;
	/** 记录存储名 */
	private String rsName;

	public RecordStoreHolder(String rsName) {
		this.rsName = rsName;
	}

	/**
	 * 保存记录，总是写入第1条
	 * 
	 * 
	 */
	public final boolean save(
			/** 记录序号（未使用） */
			int pos,
			/** 保存数据 */
			byte[] data) {
		try {
			this.rs = RecordStore.openRecordStore(this.rsName, true);
		} catch (RecordStoreException e) {
			e.printStackTrace();
			this.rs = null;
		}
		if (this.rs == null) {
			return false;
		}
		boolean saved = true;
		try {
			// An empty store gets its first record added; otherwise record 1 is overwritten.
			if (1 > rs.getNumRecords()) {
				rs.addRecord(data, 0, data.length);
			} else {
				// The loop acts only when i is 1, so no record other than 1 is touched.
				for (int i = 1; i <= rs.getNumRecords(); i++) {
					if (i == 1)
						rs.setRecord(i, data, 0, data.length);
				}

			}
		} catch (RecordStoreException e) {
			saved = false;
		}
		try {
			if (this.rs != null)
				rs.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		// False when the store could not be opened or the record not written.
		return saved;
	}

	/**
	 * 获得第1条记录的数据
	 * 
	 */
	public final byte[] load(/** 记录序号（未使用） */
	int pos) {
		boolean found = false;
		try {
			// false makes opening fail when the store does not exist, so null is returned.
			this.rs = RecordStore.openRecordStore(this.rsName, false);
		} catch (RecordStoreException e) {
			this.rs = null;
		}
		if (this.rs == null) {
			return null;
		}
		byte[] data = null;
		try {
			for (int i = 1; i <= rs.getNumRecords(); i++) {
				if (i == 1) {
					data = rs.getRecord(i);
					found = true;
				}
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		try {
			if (this.rs != null)
				rs.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		// found stays false when the store has no records or reading fails.
		if (found) {
			return data;
		}
		return null;
	}
}
