package MITI.bridges.bridgelib;

import MITI.MIRException;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.util.log.MIRLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Maps file ids to files through a properties index kept as index.properties in the storage
 * directory. With readOnly set the index is only consulted; otherwise an id missing from the index
 * gets a new file created in the directory and registered.
 */
public class BackupStorage 
{
	private static final String localStorageIndexName = "index.properties";
	private File directory;
	
	private boolean readOnly;
	
	private Properties index;
	
	private MIRLogger logger;
	
	/**
	 * The directory is kept only when dir is an existing directory. Otherwise it stays null, no
	 * index is read, and getFile falls back to temp files.
	 */
	public BackupStorage(File dir, boolean readOnly, MIRLogger logger)
	{
		this.readOnly = readOnly;
		index= new Properties();
		this.logger=logger;
		if(dir!=null && dir.isDirectory())
		{
			directory = dir;
			readIndex();
		}
	}

	/**
	 * Возвращает файл для заданного идентификатора. Если файл не задан в локальном индексе, создает временный файл и регистрирует его в индексе.
	 * @param fileId - идентификатор файла.
	 * @param prefix - префикс для имени временного файла (если файл не задан в локальном индексе).
	 * @param suffix - суфикс для имени временного файла (если файл не задан в локальном индексе).
	 * @return файл, соответствующий идентификатору
	 */
	public File getFile(String fileId, String prefix, String suffix) throws MIRException
	{
		File file=null;
		if(directory!=null && readOnly)//используем оффлайновые файлы
		{
			if(index.containsKey(fileId))
			{
				String str = index.getProperty(fileId);
				// a temp file given for an id missing from the directory is indexed by its absolute path
				file= new File(str).isAbsolute() ? new File(str) : new File(directory, str);
			}
			else
			{
				BLIB.DBG_DEBUG.log("The offline metadata directory is missing a file for: " + fileId);
			}
		}
		else if(directory!=null && !readOnly)
		{
			synchronized (index) 
			{
				if(index.containsKey(fileId))
				{
					String str = index.getProperty(fileId);
					file= new File(directory, str);
				}
				else
				{
					file = MIRBridgeLib.makeTempFile(directory, prefix, suffix);
					String filepath = file.getAbsolutePath();
					String path= directory.getAbsolutePath();
					if(filepath.startsWith(path))
					{
						// The index holds the path relative to the directory; the +1 skips the
						// separator after the directory path.
						String relpath=filepath.substring(path.length()+1);
						index.setProperty(fileId, relpath);
					}
				}
			}
		}
		// Reached when there is no directory, or in read-only mode when the id is not indexed. The
		// temp file is deleted on JVM exit and indexed by its absolute path.
		if(file==null) 
		{
			synchronized (index) 
			{
				if(index.containsKey(fileId))
				{
					String str = index.getProperty(fileId);
					file= new File(directory, str);
				}
				else
				{ 
					file = MIRBridgeLib.makeTempFile(prefix, suffix);		
					file.deleteOnExit();
					index.setProperty(fileId, file.getAbsolutePath());
				}
			}
		}
		return file;
	}

	/** 
	 * Возвращает true если файл уже сохранен(это используется при извлечении метаданных из сохраненных ранее файлов)
	 * @param fileId
	 * @return boolean
	 */
	public boolean containsFile(String fileId) 
	{
		return index.containsKey(fileId);
	}
	
	public void readIndex() 
	{		
		if(directory!=null)
		{
			File file = new File(directory, localStorageIndexName);
			if(file.exists())
			{
				// A read error is only logged, so the index may stay empty.
				try (InputStream istream=new FileInputStream(file))
				{
					index.load(istream);
				} catch (IOException e) {
					BLIB.DBG_DEBUG.log(logger, "Error reading local storage index", e);
				}
			}
		}
	}
	
	public void writeIndex() 
	{
		if(directory==null || !readOnly)
		{
			if(directory!=null && !readOnly)
			{
				File file = new File(directory, localStorageIndexName);
				try (OutputStream ostream=new FileOutputStream(file))
				{
					// to sort entries
					Properties sorted = new Properties() {
						// store() writes entries in entrySet() order, so this override gives a
						// file sorted by key.
						@Override
						public synchronized Set<Map.Entry<Object, Object>> entrySet() {
							return Collections.synchronizedSet(
								super.entrySet().stream()
									.sorted(Comparator.comparing(x -> x.getKey().toString()))
									// have to explicitly change the collector type
									.collect(Collectors.toCollection(LinkedHashSet::new))
							);
						}
					};
					sorted.putAll(index);
					// null: no header comment line is written
					sorted.store(ostream, null);
				}
				catch(IOException e)
				{
					BLIB.DBG_DEBUG.log(logger, "Error writing local storage index", e);
				}			
			}
		}
	}
	
	public boolean isReadOnly() 
	{
		return readOnly;
	}

	public boolean isWritable() 
	{
		return !readOnly;
	}
}
