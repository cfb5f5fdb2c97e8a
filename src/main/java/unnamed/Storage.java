package unnamed;

/**
 * Storage
 * 
 * Abstraction of storage use. Data is passed back and forth as byte arrays.
 * readBytes and writeBytes use the record stores; loadBytes, saveBytes and storeBytes use files
 * when there are any (FileStore). deleteQuietly(key) and writeBytes(key, null) delete the key's data.
 */
public interface Storage {
	
	
	public String[] list(String prefix);
	
	
	public byte[] readBytes(String key);

	
	public void delete(String prefix);

	
	public void deleteKey(String key);

	
	public boolean deleteQuietly(String key);

	
	public void close();

	
	public void clear();

	
	public int getSize(String key);

	
	/**
	 * storeBytes and saveBytes take data first; writeBytes takes the key first.
	 */
	public int storeBytes(byte[] data, String key);
	
	
	public int saveBytes(byte[] data, String key);
	
	
	public boolean writeBytes(String key, byte[] value);

	
	public byte[] loadBytes(String key);
}
