/*
 * Identifies one block by file id and block number as a hash-map key, computing the hash once in
 * the constructor.
 */
package org.mapsforge.index;

final class BlockKey
{

	/////////////////////////////////////////////////////////////

	BlockKey(int fileId, long blockNumber)
	{
		this.fileId = fileId;
		this.blockNumber = blockNumber;
		long tempLong = this.blockNumber;
		// For example, fileId 1 and blockNumber 5 give 31 * 218 + (5 ^ 0) = 6763; the XOR folds
		// the long's high 32 bits into the low ones.
		this.hash = 31 * (this.fileId + 217) + (int) (tempLong ^ tempLong >>> 32);
	}

	/////////////////////////////////////////////////////////////

	private final long	blockNumber;
	private final int	fileId;
	private final int	hash;

	/////////////////////////////////////////////////////////////

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof BlockKey))
			return false;
		BlockKey other = (BlockKey) obj;
		// Together the two checks require equal fileId, whether it is 0 or not, before blockNumber
		// is compared.
		if (this.fileId == 0 && other.fileId != 0)
			return false;
		if (this.fileId != 0 && this.fileId != other.fileId)
			return false;
		return this.blockNumber == other.blockNumber;
	}


	@Override
	public int hashCode()
	{
		return this.hash;
	}
}
