package org.mapsforge.index;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

import org.mapsforge.a.b.a_2;
import org.mapsforge.c.b.a.g;

final class IndexReader {
	/**
	 * Each index block holds 128 entries of 5 bytes, so a full block is 640 bytes.
	 */
	private static final int INDEX_BLOCKS = 128;
	private static final int INDEX_CACHE_SIZE = 64;
	private static final int INDEX_ENTRY_SIZE = 5;
	private final Map<BlockKey, byte[]> blockCache;
	private final RandomAccessFile file;

	IndexReader(RandomAccessFile file){
		this.file = file;
		this.blockCache = new a_2<>(INDEX_CACHE_SIZE);
	}

	final void clearCache() {
		this.blockCache.clear();
	}

	final long readIndexEntry(g subFileParameter, long blockNumber) throws IOException {
		if (blockNumber >= subFileParameter.j) {
			throw new IOException("invalid block number: " + blockNumber);
		}

		// get the index block number
		long indexBlockNumber = blockNumber / INDEX_BLOCKS;

		// try to get the index block from the cache
		BlockKey key = new BlockKey(subFileParameter.hashCode(), indexBlockNumber);
		byte[] indexBlock = this.blockCache.get(key);
		if (indexBlock == null) {
			// the index block is not in the cache, calculate the index block position and size
			long indexBlockPosition = subFileParameter.i + indexBlockNumber * 5L * INDEX_BLOCKS;
			int indexBlockSize = INDEX_ENTRY_SIZE * INDEX_BLOCKS;
			// The last index block may be shorter; only bytes up to subFileParameter.h are read.
			long remainingIndexSize = subFileParameter.h - indexBlockPosition;
			if (remainingIndexSize < indexBlockSize) {
				indexBlockSize = (int) remainingIndexSize;
			}

			// read the index block from disk
			indexBlock = new byte[indexBlockSize];
			this.file.seek(indexBlockPosition);
			// A single read call that returns fewer bytes is treated as a failure.
			if (this.file.read(indexBlock, 0, indexBlockSize) != indexBlockSize) {
				throw new IOException("could not read index block with size: " + indexBlockSize);
			}
			this.blockCache.put(key, indexBlock);
		}

		// calculate the address of the index entry inside the index block
		int indexEntryInBlock = (int) (blockNumber % INDEX_BLOCKS);
		// Entries are 5-byte big-endian values. For example, block 300 lies in index block 2 at
		// entry 44, which is bytes 220 to 224.
		int indexEntry = indexEntryInBlock * 5;

		// build the long value from the five bytes
		return (long) (indexBlock[indexEntry] & 0xFF) << 32
				| (long) (indexBlock[indexEntry + 1] & 0xFF) << 24
				| (indexBlock[indexEntry + 2] & 0xFF) << 16
				| (indexBlock[indexEntry + 3] & 0xFF) << 8
				| indexBlock[indexEntry + 4] & 0xFF;
    }
}
