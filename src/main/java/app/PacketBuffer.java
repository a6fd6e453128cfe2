/*
 * Builds outgoing packets in a growable byte buffer, and holds static helpers for the formats
 * those packets use. newPacket writes a 13-byte header, callers append the rest with the stream's
 * write methods, and send then encrypts the part from offset 29 onward, stamps lengths into the
 * header and hands the bytes to the connection. The little-endian, string and byte-array readers
 * and writers pair up, and they reuse two static scratch arrays. writeRecords and readRecords
 * split a byte range across record stores named fileName, fileName~1, fileName~2 and join it back.
 */
package app;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class PacketBuffer extends ByteArrayOutputStream
{
    /**
     * Capacity always starts at 1024 bytes whatever iSize is; ByteArrayOutputStream grows the
     * array as more is written.
     */
    public PacketBuffer(int iSize)
    {
        super(1024);
    }

    /**
     * The 13 bytes are four bytes of -3, then eight ASCII '0' characters that send overwrites from
     * the right with a hex length, then one 0 byte. send writes a length into offsets 25 to 28 and
     * treats the body as starting at offset 29.
     */
    public static PacketBuffer newPacket()
    {
        PacketBuffer pakBuff = new PacketBuffer(1024);
        for (int i = 0; i < 4; i++)
            pakBuff.write(-3);
        for (int j = 0; j < 8; j++)
            pakBuff.write(48);
        pakBuff.write(0);
        return pakBuff;
    }
    
    /**
     * Returns false for a null connection or when RSA output is shorter than the body; otherwise
     * it returns connection.send's result. The buffer is changed in place, so a second call would
     * pad and encrypt the already encrypted bytes again.
     */
    public final boolean send(NetworkConnection connection, boolean flag)
    {
        if (connection != null)
        {
            int bodyLength = size() - 29;
            switch (HexinMidlet.GetMidlet().GetCryptType())
            {
            default:
                break;
            
            case HexinMidlet.CRYPT_DES:
                int remainder = 0;
                // Example: a 21-byte body leaves remainder 5, so three zeros are appended and 24
                // bytes are encrypted; an exact multiple of 8 gets no padding.
                if((remainder = bodyLength % 8) > 0)
                {
                    // pad the body to a multiple of 8 bytes
                    for(; remainder < 8; remainder++)
                        super.write(0);
                
                }
                // Encrypts in place up to the end, padding included; buf is read after the writes
                // because writing may have replaced the array.
                HexinMidlet.GetMidlet().m_pDes.crypt(buf, 29, size() - 29, true);
                break;
            
            case HexinMidlet.CRYPT_RSA:
                // The key is set from the plain body before encryption, because the copy below
                // overwrites those bytes with ciphertext.
                HexinMidlet.GetMidlet().SetDefDesKey(buf, 29, bodyLength);
                byte encrypted[] = HexinMidlet.GetMidlet().RSAPublicEncrypt(buf, 29, bodyLength);
                if(encrypted != null && encrypted.length >= bodyLength)
                {
                    // The zeros grow size() by the ciphertext's extra length so the copy fits and
                    // is counted; e.g. a 100-byte body with 128 bytes of ciphertext appends 28
                    // zeros, which the copy then overwrites.
                    for(int pad = bodyLength; pad < encrypted.length; pad++)
                        super.write(0);
                
                    System.arraycopy(encrypted, 0, buf, 29, encrypted.length);
                } 
                else
                {
                    return false;
                }
            }
            // hex length of everything after the 13 byte header
            String hexLength;
            // Example: a final size of 200 gives 187, hex 'bb', copied to offsets 10 and 11 so
            // bytes 4 to 11 read '000000bb'; an int has at most 8 hex digits, so the copy never
            // starts before offset 4.
            int len = (hexLength = Integer.toHexString(size() - 13)).length();
            System.arraycopy(hexLength.getBytes(), 0, buf, 12 - len, len);
            // Both lengths are taken before the HTTP trailer is added, so neither counts its 8
            // bytes.
            len = size() - 13 - 16;
            if(len >= 0)
                PacketBuffer.writeLittleEndian(len, buf, 25, 4);
            if(MainCanvas.isHttpMode())
            {
                // The trailer is the round-trip time as 4 little-endian bytes, then 4 bytes
                // VerifyData computes over the whole packet including that time.
                int roundTrip = (int)connection.getRoundTrip();
                byte timeBytes[] = new byte[4];
                PacketBuffer.writeLittleEndian(roundTrip, timeBytes, 0, 4);
                write(timeBytes, 0, 4);
                byte verify[] = HexinMidlet.VerifyData(buf, 0, size(), 4);
                write(verify, 0, 4);
            }
            return connection.send(buf, size());
        } else
        {
            return false;
        }
    }

    public final boolean send(NetworkConnection connection)
    {
        return send(connection, true);
    }

    /**
     * Returns true once every block is stored; a failure to enumerate a store's records returns
     * false at once, and any other exception shows a dialog and returns false.
     */
    public static boolean writeRecords(String fileName, byte[] buffer, int iStartPos, int iLength)
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append("WriteBufToFile ").append(fileName).append(" : ").
            append(buffer.length).append(" ").append(iLength);
        stringbuffer.toString();
        // nStep tracks how far the current block got and ends up in the error dialog's title.
        int nStep = 0;
        int nCur = 0;
        int nLeft = 0;
        int iNameIndex = 0;
        String currentName = null;
        RecordStore recordStore = null;
        
        try
        {
            while(iLength > 0)
            {
                // Block 0 uses fileName itself and block n uses fileName~n.
                if(iNameIndex > 0)
                    currentName = (new StringBuffer()).append(fileName).append("~").
                        append(iNameIndex).toString();    
                else
                    currentName = fileName;
                // Each block takes up to AppConfig.maxStoreSize bytes of the input.
                int iLen = iLength > AppConfig.maxStoreSize ? AppConfig.maxStoreSize : iLength;
                iLength -= iLen;
                iNameIndex++;
                nStep = 1;
                // Missing stores are created; the old records are deleted below so earlier content
                // never mixes with the new block.
                recordStore = RecordStore.openRecordStore(currentName, true);
                nStep = 4;
                if(recordStore != null)
                {
                    nStep = 5;
                    
                    RecordEnumeration recordenumeration = null;
                    try
                    {
                        recordenumeration = recordStore.enumerateRecords(null, null, false);
                        nStep = 6;
                    }
                    catch (Exception e)
                    {
                        // The finally block still closes the store on this early return.
                        return false;
                    }
                    
                    while(recordenumeration != null && recordenumeration.hasNextElement())
                    {
                        nStep = 7;
                        int recordId = recordenumeration.nextRecordId();
                        nStep = 8;
                        recordStore.deleteRecord(recordId);
                    }
                    nStep = 9;
                        
                    // With a null buffer the stores are still opened and emptied, but nothing is
                    // added to them.
                    if(buffer != null)
                    {
                        // chunks are stored from the end of the block backwards
                        nCur = iStartPos + iLen;
                        nStep = 11;
                        int iItemLen;
                        for(nLeft = iLen; nLeft > 0; nLeft -= iItemLen)
                        {
                            nStep = 12;
                            // Chunks of at most AppConfig.maxRecordSize bytes are cut from the
                            // block's end, so the first record id holds the tail; e.g. a 2500-byte
                            // block with a 1000-byte limit adds bytes 1500–2499, 500–1499, then
                            // 0–499. readRecords reads ids from high to low to undo this.
                            iItemLen = nLeft > AppConfig.maxRecordSize ? AppConfig.maxRecordSize : nLeft;
                            nCur -= iItemLen;
                            nStep = 13;
                            recordStore.addRecord(buffer, nCur, iItemLen);
                            nStep = 15;
                        }
                    }
                    nStep = 16;
                    // The next block starts where this one ended; nulling the store keeps the
                    // finally block from closing it twice.
                    iStartPos += iLen;
                    recordStore.closeRecordStore();
                    recordStore = null;
                    nStep = 17;
                }
            }
            // 之前更长的文件留下的下一块删去: 读取到满块之后的第一块不在时停止
            deleteStore((new StringBuffer()).append(fileName).append("~").append(iNameIndex).toString());
        }
        catch(Exception e)
        {
            String s;
            s = (new StringBuffer()).append("\u914d\u7f6e\u6570\u636e\u5b58\u50a8\u5f02\u5e38,\u53ef\u80fd\u5bfc\u81f4\u8f6f\u4ef6\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528,\u8bf7\u91cd\u65b0\u5b89\u88c5\u8f6f\u4ef6.\u9519\u8bef\u4fe1\u606f:nLeft=").append(nLeft).append(" nCur=").append(nCur).append(" nOffSet=").append(iStartPos).append("\n").append(e.toString()).append("\n").append(currentName).toString();
            // The dialog text carries nLeft, nCur, the current offset, the exception and the store
            // name.
            HexinMidlet.GetUI().showDialog((new StringBuffer()).append("\u5f02\u5e38").append(nStep).toString(), s);
            return false;
        } finally{
            // Closes a store left open by an early return or exception, ignoring close errors.
            if(recordStore != null)
                try{
                    recordStore.closeRecordStore();
                } catch(Exception e) { }
        }
        return true;
    }

    /**
     * Reads fileName, fileName~1 and on until a block holds fewer than AppConfig.maxStoreSize
     * bytes or a store cannot be opened. If the first store is missing it returns the bytes of
     * resource /fileName.png, or null when that resource is absent; an empty result also becomes
     * null.
     */
    public static byte[] readRecords(String fileName)
    {
        ByteArrayOutputStream byteoutputstream = new ByteArrayOutputStream();
        int iNameIndex = 0;
        // Stage 0 reads record stores; stage 1 reads the bundled resource.
        int stage = 0;
        RecordStore recordStore = null;
        
        do
            try
            {
                // no record store at all: fall back to the bundled resource
                if(stage == 1)
                {
                    // Reached after continue in the catch, since continue in a do-while re-checks
                    // the true condition and runs the body again.
                    InputStream inputstream = HexinMidlet.GetMidlet().getClass().getResourceAsStream((new StringBuffer()).append("/").append(fileName).append(".png").toString());
                    if(inputstream == null)
                        return null;
                    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                    int iByte = 0;
                    
                    try
                    {
                        while((iByte = inputstream.read()) != -1)
                            bytearrayoutputstream.write(iByte);
                    } finally {
                        inputstream.close();
                    }
                    return bytearrayoutputstream.toByteArray();
                }
                
                String currentName;
                if(iNameIndex > 0)
                    currentName = (new StringBuffer()).append(fileName).append("~").
                        append(iNameIndex).toString();
                else
                    currentName = fileName;
                iNameIndex++;
                // Opening without create throws for a missing store. recordStore is not reset
                // between passes, so a missing later store leaves it non-null and the catch ends
                // the loop with the blocks already read.
                recordStore = RecordStore.openRecordStore(currentName, false);
                int nCountLength = 0;
                
                // 块从尾部倒着存: 记录号从大到小读 (不带比较器的枚举顺序不定)
                for(int iId = recordStore.getNextRecordID() - 1, iLeft = recordStore.getNumRecords(); iLeft > 0; iId--, iLeft--)
                {
                    // Ids count down from getNextRecordID() - 1, getNumRecords() times, matching
                    // the contiguous ids writeRecords adds in one pass; a gap makes getRecord
                    // throw and ends the loop.
                    byte record[] = recordStore.getRecord(iId);
                    int recordLength = record == null ? 0 : record.length;
                    
                    nCountLength += recordLength;
                    if(recordLength > 0)
                        byteoutputstream.write(record);
                }
                recordStore.closeRecordStore();
                
                // A block of exactly maxStoreSize bytes makes the loop try the next name, which
                // writeRecords deletes after writing, so that attempt fails and ends the loop.
                if(nCountLength < AppConfig.maxStoreSize) // 未满的块是最后一块
                    break;
            }
            catch(Exception e)
            {
                // Only a failure to open the first store falls back to the resource; a failure in
                // stage 1 ends with what was read.
                if(stage == 0 && recordStore == null)
                {
                    stage++;
                    continue;
                }
                
                break;
            } finally {
                try
                {
                    if(recordStore != null)
                        recordStore.closeRecordStore();
                } catch(Exception e) { }
            }
        while(true);
        
        byte data[] = byteoutputstream.toByteArray();
    
        if(data.length <= 0)
            data = null;
        
        return data;
    }
    
    /**
     * Stores all written bytes from offset 0; writeRecords' result is dropped.
     */
    public final void saveTo(String fileName)
    {
        writeRecords(fileName, buf, 0, size());
    }

    /**
     * Removes fileName and every store whose name starts with fileName~, which covers all blocks
     * writeRecords makes.
     */
    public static void deleteStores(String fileName)
    {
        deleteStore(fileName);
        
        String storeNames[];
        
        if((storeNames = RecordStore.listRecordStores()) != null && storeNames.length > 0)
        {
            for(int i = 0; i < storeNames.length; i++)
            {
                if(storeNames[i].startsWith((new StringBuffer()).append(fileName).
                        append("~").toString()))
                    deleteStore(storeNames[i]);
            
            }
        
        }
    }

    /**
     * Exceptions, such as for a store that does not exist, are ignored.
     */
    private static void deleteStore(String fileName)
    {
        try
        {
            RecordStore.deleteRecordStore(fileName);
        } catch(Exception e) { }
    }

    /**
     * Decodes size bytes, least significant first; sizes over 4 return -1. Example: 0x34, 0x12
     * with size 2 give 0x1234 = 4660. With size 4 and a top byte of 0x80 or more the result is
     * negative.
     */
    public static int readLittleEndian(byte buf[], int iOffSet, int size)
    {
        if(size > 4)
            return -1;
        int val = 0;
        for(int i = (iOffSet + size) - 1; i >= iOffSet; i--)
        {
            val <<= 8;
            // Adding 256 turns a negative byte into its unsigned value, e.g. -1 into 255.
            if(buf[i] < 0)
                val += 256;
            val += buf[i];
        }

        return val;
    }

    /**
     * Writes the low size bytes of val, least significant first, e.g. 0x1234 with size 2 gives
     * 0x34, 0x12; higher bytes are dropped and sizes over 4 write nothing.
     */
    public static void writeLittleEndian(int val, byte buf[], int iOffSet, int size)
    {
        if(size > 4)
            return;
        byte bytes[] = new byte[4];
        bytes[0] = (byte)val;
        bytes[1] = (byte)(val >> 8);
        bytes[2] = (byte)(val >> 16);
        bytes[3] = (byte)(val >> 24);
        for(int i = 0; i < size; i++)
            buf[iOffSet + i] = bytes[i];

    }

    public static void writeInt(OutputStream outputstream, int val, int size)
    {
        try
        {
            // Goes through the shared scratchBytes, so size must be 4 or less; I/O errors leave
            // unchecked through rethrow.
            PacketBuffer.writeLittleEndian(val, scratchBytes, 0, size);
            outputstream.write(scratchBytes, 0, size);
        }
        catch(Throwable t)
        {
            throw rethrow(t);
        }
    }

    /**
     * A 2-byte little-endian length, 0 to 65535, is followed by each char as 2 little-endian
     * bytes; an empty string is also written as length 0.
     */
    public static void writeString(OutputStream outputstream, String s)
    {
        int nLen = 0;
        if(s != null)
        {
            nLen = s.length();
            PacketBuffer.writeInt(outputstream, nLen, 2);
        }
        else // a null string goes out as length 0, as readString gives it back
            PacketBuffer.writeInt(outputstream, 0, 2);
        for(int i = 0; i < nLen; i++)
        {
            int nCh = 0;
            if((nCh = s.charAt(i)) < 0)
                nCh += 0x8000;
            PacketBuffer.writeInt(outputstream, nCh, 2);
        }
    }

    public static int readUnsigned(InputStream in, int size)
    {
        try
        {
            // Reads exactly size bytes or throws EOFException unchecked; a fresh DataInputStream
            // per call consumes no extra bytes because it does not read ahead.
            new DataInputStream(in).readFully(scratchBytes, 0, size);
            return PacketBuffer.readLittleEndian(scratchBytes, 0, size);
        }
        catch(Throwable t)
        {
            throw rethrow(t);
        }
    }

    /**
     * Decodes iCount 2-byte little-endian chars from iOffSet, or returns null for iCount 0 or
     * less. The String constructor copies out of the shared charBuffer, so the next call may reuse
     * it.
     */
    public static String readChars(byte data[], int iOffSet, int iCount)
    {
        if(iCount <= 0)
            return null;
        if(charBuffer.length < iCount)
            charBuffer = new char[iCount];
        for(int i = 0; i < iCount; i++)
        {
            int iVal = PacketBuffer.readLittleEndian(data, iOffSet, 2);
            charBuffer[i] = (char)iVal;
            iOffSet += 2;
        }

        return new String(charBuffer, 0, iCount);
    }

    /**
     * Reads a 2-byte length, then that many chars; a zero length gives null.
     */
    public static String readPrefixedString(byte data[], int iOffSet)
    {
        int iSize = PacketBuffer.readLittleEndian(data, iOffSet, 2);
        iOffSet += 2;
        return PacketBuffer.readChars(data, iOffSet, iSize);
    }
    
    /**
     * Stream form of readChars, one char per readUnsigned call.
     */
    public static String readCharsStream(InputStream in, int iCount)
    {
        if(iCount <= 0)
            return null;
        if(charBuffer.length < iCount)
            charBuffer = new char[iCount];
        for(int i = 0; i < iCount; i++)
        {
            int iVal = PacketBuffer.readUnsigned(in, 2);
            charBuffer[i] = (char)iVal;
        }

        return new String(charBuffer, 0, iCount);
    }

    /**
     * Reverse of writeString; a null or empty string written there reads back as null.
     */
    public static String readString(InputStream in)
    {
        int iLen = PacketBuffer.readUnsigned(in, 2);
        return PacketBuffer.readCharsStream(in, iLen);
    }

    /**
     * Writes a 2-byte length, then the bytes; null and empty arrays both write length 0.
     */
    public static void writeBytes(OutputStream outputstream, byte data[])
        throws IOException
    {
        int nRequired = 0;
        if(data != null)
            nRequired = data.length;
        PacketBuffer.writeInt(outputstream, nRequired, 2);
        if(nRequired > 0)
            outputstream.write(data, 0, nRequired);
    }

    public static byte[] readBytes(InputStream in)
    {
        try
        {
            byte data[] = null;
            int nLen;
            // A zero length returns null, so an empty array from writeBytes reads back as null.
            if((nLen = PacketBuffer.readUnsigned(in, 2)) > 0)
            {
                data = new byte[nLen];
                new DataInputStream(in).readFully(data, 0, nLen);
            }
            return data;
        }
        catch(Throwable t)
        {
            throw rethrow(t);
        }
    }
    
    /**
     * Reads exactly iLen bytes or throws; iLen 0 or less returns null without reading.
     */
    public static byte[] readFixed(InputStream in, int iLen)
        throws IOException
    {
        byte data[] = null;
        if(iLen > 0)
        {
            data = new byte[iLen];
            new DataInputStream(in).readFully(data, 0, iLen);
        }
        return data;
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // T is taken as unchecked at each call site, so the original throwable reaches the caller;
        // the RuntimeException return type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }

    /**
     * Shared 4-byte work area for writeInt and readUnsigned.
     */
    private static byte scratchBytes[] = new byte[4];
    /**
     * Shared decoding buffer for readChars and readCharsStream, replaced by a larger one when a
     * longer string arrives.
     */
    private static char charBuffer[] = new char[16];

}
