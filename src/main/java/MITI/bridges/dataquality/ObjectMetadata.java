/*
 * Immutable record of one data object: an opaque cursor, two timestamps, a size and a reader for
 * fetching its data. Each public constructor sets only one reader, tabular or hierarchical, and
 * leaves the other null. Both reader interfaces take column names and an opaque filter, and both
 * can report a total count.
 */
package MITI.bridges.dataquality;

import MITI.MIRException;

import java.util.Map;

public class ObjectMetadata {
   /**
    * Typed as Object; its content is set by whoever builds the instance and is only handed back by
    * getCursor.
    */
   private final Object cursor;
   private final long lastDataUpdateTime;
   private final long lastDataAccessTime;
   private final long documentSize;
   private final DqTabularReader tabularReader;
   private final DqHierarchicalReader hierarchicalReader;

   /**
    * Tabular form; getHierarchicalReader returns null for instances built here.
    */
   public ObjectMetadata(Object cursor, long lastDataUpdateTime, long lastDataAccessTime, long documentSize, DqTabularReader tabularReader) {
      this(cursor, lastDataUpdateTime, lastDataAccessTime, documentSize, tabularReader, null);
   }

   /**
    * Hierarchical form; getTabularReader returns null for instances built here.
    */
   public ObjectMetadata(Object cursor, long lastDataUpdateTime, long lastDataAccessTime, long documentSize, DqHierarchicalReader hierarchicalReader) {
      this(cursor, lastDataUpdateTime, lastDataAccessTime, documentSize, null, hierarchicalReader);
   }

   /**
    * Private, so callers cannot supply both readers at once.
    */
   private ObjectMetadata(Object cursor, long lastDataUpdateTime, long lastDataAccessTime, long documentSize, DqTabularReader tabularReader, DqHierarchicalReader hierarchicalReader) {
      this.cursor = cursor;
      this.lastDataUpdateTime = lastDataUpdateTime;
      this.lastDataAccessTime = lastDataAccessTime;
      this.documentSize = documentSize;
      this.tabularReader = tabularReader;
      this.hierarchicalReader = hierarchicalReader;
   }

   public Object getCursor() {
      return cursor;
   }

   public long getLastDataUpdateTime() {
      return lastDataUpdateTime;
   }

   public long getLastDataAccessTime() {
      return lastDataAccessTime;
   }

   public long getDocumentSize() {
      return documentSize;
   }

   public DqTabularReader getTabularReader() {
      return tabularReader;
   }

   public DqHierarchicalReader getHierarchicalReader() {
      return hierarchicalReader;
   }


   /**
    * read returns a map keyed by String arrays, which compare by identity, so results are
    * traversed rather than looked up by a new array.
    */
   public interface DqHierarchicalReader {
      Map<String[], String> read(String[] columns, Object filter) throws MIRException;

      long getCountAll(String[] columns, Object filter, Object object) throws MIRException;
   }

   /**
    * Unlike the hierarchical reader, read yields a flat String array, and getHeaders adds a header
    * query; the getCountAll signatures of the two interfaces match.
    */
   public interface DqTabularReader {
      String[] read(String[] columns, Object filter) throws MIRException;

      String[] getHeaders(String[] columns, Object object) throws MIRException;
      
      long getCountAll(String[] columns, Object filter, Object object) throws MIRException;
   }
}
