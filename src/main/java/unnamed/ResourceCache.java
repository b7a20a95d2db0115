/*
 * Downloads resources as fixed-size byte ranges and caches them, keyed either by numeric id or by
 * name in two separate pairs of tables. A preload first asks the list endpoint for the total
 * length and splits it into chunk lengths, then requests each missing chunk by offset. Chunks that
 * fail stay null and are retried on the next preload, and the partial arrays are cached anyway.
 * getBytes and getBytesByName return data only once every chunk is present, and load parses that
 * data into a Layer. init must run first, because every download goes through the fetcher it
 * creates.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

public final class ResourceCache implements ChunkListener {
   private int chunkSize;
   private HttpFetcher downloader= null;
   private Hashtable indexCache = new Hashtable();
   private Hashtable chunkCache = new Hashtable();
   private Hashtable sizeCacheByName = new Hashtable();
   private Hashtable chunkCacheByName = new Hashtable();
   /**
    * Static, so calling init on any instance changes the server and path used by the id-based
    * preloads of every instance.
    */
   private static String baseUrl;
   private static String resourcePath;

   public final void init(String url, String path, int chunkSize) {
      this.chunkSize = chunkSize;
      baseUrl = url;
      resourcePath = path;
      downloader = new HttpFetcher(chunkSize);
   }

   public final void cancel() {
      downloader.stop();
   }

   public final void preload(int id, boolean async) {
      // A fetcher that is still busy, for example after a timed-out request, turns the whole
      // preload into a no-op.
      if (downloader != null && !downloader.isBusy()) {
         try {
            if (downloader != null) {
               Integer key = new Integer(id);
               byte[][] chunks = null;

               Object cached;
               if ((cached = chunkCache.get(key)) != null) {
                  chunks = (byte[][])cached;
               }

               int[] sizes = null;
               if ((cached = indexCache.get(key)) == null) {
                  sizes = fetchSizes(baseUrl, resourcePath, new StringBuffer().append(id).append("").toString(), async);
               } else {
                  sizes = (int[])cached;
               }

               if (chunks == null && sizes != null) {
                  chunks = new byte[sizes.length][];
               }

               if (chunks != null && sizes != null) {
                  int offset = 0;

                  // Offsets accumulate over all chunk lengths, including chunks already cached, so
                  // each missing chunk is requested at its true position: lengths 1023, 1023 and
                  // 54 give offsets 0, 1023 and 2046.
                  for (int i = 0; i < chunks.length; i++) {
                     if (chunks[i] == null) {
                        chunks[i] = fetchChunk(baseUrl,
                                               new StringBuffer().append(resourcePath).append(id).append("").toString(),
                                               offset, sizes[i], async);
                     }

                     offset += sizes[i];
                  }

                  // Stored even while some chunks are still null, so a later preload fetches only
                  // the gaps.
                  chunkCache.put(key, chunks);
                  indexCache.put(key, sizes);
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   public final Layer load(int id) {
      try {
         byte[] data;
         if ((data = getBytes(id)) != null) {
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            Layer layer;
            if ((layer = Layer.read(new DataInputStream(stream))) != null) {
               // The cast wraps ids above 32767; for example, 40000 becomes -25536.
               layer.id = (short)id;
            } else {
               // Dropping data that does not parse makes the next preload download it again; an
               // exception thrown from Layer.read skips this step and leaves the entry cached.
               this.remove(id);
            }

            return layer;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return null;
   }

   /**
    * Clears only the id-keyed tables; name-keyed entries are removed with removeByName.
    */
   public final void remove(int id) {
      Integer key = new Integer(id);
      chunkCache.remove(key);
      indexCache.remove(key);
   }

   public final byte[] getBytes(int id) {
      Integer key = new Integer(id);
      if (chunkCache.containsKey(key)) {
         byte[][] chunks = (byte[][])chunkCache.get(key);
         return concatChunks(chunks);
      } else {
         return null;
      }
   }

   public final void preloadByName(String url, String path, String name, boolean async) {
      if (downloader != null && !downloader.isBusy()) {
         try {
            if (downloader != null) {
               byte[][] chunks = null;

               Object cached;
               if ((cached = chunkCacheByName.get(name)) != null) {
                  chunks = (byte[][])cached;
               }

               int[] sizes = null;
               if ((cached = sizeCacheByName.get(name)) == null) {
                  sizes = fetchSizes(url, path, name, async);
               } else {
                  sizes = (int[])cached;
               }

               if (chunks == null && sizes != null) {
                  chunks = new byte[sizes.length][];
               }

               if (chunks != null && sizes != null) {
                  int offset = 0;

                  for (int i = 0; i < chunks.length; i++) {
                     if (chunks[i] == null) {
                        // Here the chunk path is path followed by name, while the size request
                        // sends path and name as separate parameters.
                        chunks[i] = fetchChunk(url,
                                               new StringBuffer().append(path).append(name).toString(), offset,
                                               sizes[i], async);
                     }

                     offset += sizes[i];
                  }

                  chunkCacheByName.put(name, chunks);
                  sizeCacheByName.put(name, sizes);
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   public final byte[] getBytesByName(String name) {
      if (chunkCacheByName.containsKey(name)) {
         byte[][] chunks = (byte[][])chunkCacheByName.get(name);
         return concatChunks(chunks);
      } else {
         return null;
      }
   }

   public final void removeByName(String name) {
      sizeCacheByName.remove(name);
      chunkCacheByName.remove(name);
   }

   // 服务器返回 "总长度:..."，按 chunkSize - 1 切分为各块长度
   private int[] fetchSizes(String url, String path, String name, boolean async) {
      int[] sizes = null;
      if (!downloader.isBusy() && downloader.requestGet(new StringBuffer().append(url).append("resource/list.action?").append("path=").append(path).append("&name=").append(name).append("&target=").append(1).toString())) {
         long start = System.currentTimeMillis();
         // Polls every 50 ms for up to 30 seconds; async only chooses between Geometry.sleep and
         // Geometry.sleepSilently.
         while (downloader.isBusy() && System.currentTimeMillis() - start <= 30000L) {
            if (!async) {
               Geometry.sleep(50L);
            } else {
               Geometry.sleepSilently(50L);
            }
         }

         if (downloader.getResponse() != null) {
            try {
               byte[] response = downloader.takeResponse();
               String text = new String(response, "utf-8");
               int colon;
               // A response with no colon, or with a non-numeric prefix, yields null, so nothing
               // gets cached.
               if ((colon = text.indexOf(":")) >= 0) {
                  int total = Integer.parseInt(text.substring(0, colon));
                  // Example: chunkSize 1024 and a total of 2100 give partSize 1023, two full parts
                  // and a remainder of 54, so sizes [1023, 1023, 54]; a total of 0 gives an empty
                  // array, which concatenates to an empty byte array.
                  int partSize = this.chunkSize - 1;
                  if (total < 0 || partSize <= 0) {
                     return null;
                  }
                  int remainder = total % partSize;
                  int count;
                  sizes = new int[count = total / partSize + (remainder == 0 ? 0 : 1)];

                  for (int i = 0; i < count; i++) {
                     sizes[i] = partSize;
                  }

                  if (remainder != 0) {
                     sizes[count - 1] = remainder;
                  }
                  return sizes;
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

      return sizes;
   }

   private byte[] fetchChunk(String url, String path, int offset, int length, boolean async) {
      byte[] data = null;
      if (!downloader.isBusy() && downloader.requestGet(new StringBuffer().append(url).append("resource/get.action?").append("name=").append(path).append("&start=").append(offset).append("&length=").append(length).toString())) {
         long start = System.currentTimeMillis();

         while (downloader.isBusy() && System.currentTimeMillis() - start <= 30000L) {
            if (!async) {
               Geometry.sleep(50L);
            } else {
               Geometry.sleepSilently(50L);
            }
         }

         if (downloader.getResponse() != null) {
            // A body whose length differs from the requested length is discarded, leaving that
            // chunk null for a retry.
            if ((data = downloader.takeResponse()) != null && data.length != length) {
               data = null;
            }
         }
      }

      return data;
   }

   private static byte[] concatChunks(byte[][] chunks) {
      int complete = 1;
      int length = 0;

      // Any null chunk marks the set incomplete, so the result is null rather than a partial
      // buffer.
      for (int i = 0; i < chunks.length; i++) {
         if (chunks[i] == null) {
            complete = 0;
            break;
         }

         length += chunks[i].length;
      }

      if (complete != 0) {
         byte[] result = new byte[length];
         int offset = 0;

         for (int i = 0; i < chunks.length; i++) {
            System.arraycopy(chunks[i], 0, result, offset, chunks[i].length);
            offset += chunks[i].length;
         }

         return result;
      } else {
         return null;
      }
   }
}
