package unnamed;

/**
 * Storage
 * 
 * Abstraction of storage use. Data is passed back and forth as byte arrays.
 * readBytes and writeBytes use the record stores; loadBytes, saveBytes and storeBytes use files
 * when there are any (FileStore). exists(key) and writeBytes(key, null) delete the key's data.
 */
public interface Storage {
	
	
	public String[] list(String path);
	
	
	public byte[] readBytes(String fileName);

	
	public void delete(String fileName);

	
	public void makeDir(String directory);

	
	public boolean exists(String fileName);

	
	public void close();

	
	public void clear();

	
	public int getSize(String key);

	
	/**
	 * storeBytes and saveBytes take data first; writeBytes takes the key first.
	 */
	public int storeBytes(byte[] data, String taskName);
	
	
	public int saveBytes(byte[] data, String key);
	
	
	public boolean writeBytes(String key, byte[] value);

	
	public byte[] loadBytes(String key);
}
