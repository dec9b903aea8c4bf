import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordStoreManager
{
    public RecordStore store = null;
    public String name;
    /**
     * The buffer and stream are static and shared by every instance. Each write resets the buffer
     * first.
     */
    public static ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    public static DataOutputStream output = new DataOutputStream(buffer);

    /**
     * Opens (or creates) a record store.
     * @param recordStoreName name of the record store
     * @param delete if true, deletes the store before opening
     * @param forceCreate if true, creates the store when it does not exist
     */
    public RecordStoreManager(String recordStoreName, boolean delete, boolean forceCreate)
    {
        name = recordStoreName;
        if (delete) deleteStore(recordStoreName);
        // When delete is set, the store is always recreated, because creation is forced.
        openStore(recordStoreName, delete || forceCreate);
    }

    public final void closeAndReset()
    {
        closeStore();
        buffer.reset();
    } 

    /**
     * Wipes the store: it is closed, deleted and recreated empty under the same name.
     */
    public final void wipeStore()
    {
        closeStore();
        deleteStore(name);
        openStore(name, true);
    }

    /** Deletes a record store by name. Returns true on success. */
    public static boolean deleteStore(String recordStoreName)
    {
        try
        {
            // Fails, returning false, for a missing store or one that is still open.
            RecordStore.deleteRecordStore(recordStoreName);
        } 
        catch (RecordStoreException e)
        {
            return false;
        } 
        return true;
    }

    /** Opens a record store by name. Returns true on success. */
    public boolean openStore(String recordStoreName, boolean forceCreate)
    {
        // Any previously opened store is closed first. On failure store stays null and later
        // record calls do nothing.
        closeStore();
        try
        {
            store = RecordStore.openRecordStore(recordStoreName, forceCreate);
        } 
        catch (RecordStoreException e)
        {
            store = null;
            return false;
        } 
        return true;
    }

    public final void closeStore()
    {
        if (store == null) return;
        try
        {
            store.closeRecordStore();
        } 
        catch (RecordStoreException e) 
        {
        }
        store = null;
    } 

    /** Writes an int value to the specified record. */
    public final void setIntRecord(int recordId, int value)
    {
        try
        {
            buffer.reset();
            output.writeInt(value);
            byte[] data = buffer.toByteArray();
            store.setRecord(recordId, data, 0, data.length);
        } 
        catch (Exception e) 
        {
        }
    }

    /** Reads an int value from the specified record. */
    public final int readIntRecord(int recordId)
    {
        // Returns -1 on any failure, which cannot be told apart from a stored -1.
        int value = -1;
        try
        {
            ByteArrayInputStream byteStream = 
              new ByteArrayInputStream(store.getRecord(recordId));
            DataInputStream in = new DataInputStream(byteStream);
            value = in.readInt();
            in.close();
            byteStream.close();
        } 
        catch (Exception e)  
        {
        }
        return value;
    } 

    /** Writes an int array record with count prefix. */
    public final void writeIntArrayRecord(int recordId, int[] array)
    {
        try
        {
            buffer.reset();
            output.writeInt(array.length);
            for (int i = 0; i < array.length; i++)
                output.writeInt(array[i]);
            byte[] data = buffer.toByteArray();
            store.setRecord(recordId, data, 0, data.length);
        } 
        catch (Exception e) 
        {
        }
    }

    /** Reads an int array record with count prefix. */
    public final int[] readIntArrayRecord(int recordId)
    {
        // Returns null on any failure, including a negative or oversized count.
        int[] array = null;
        try
        {
            ByteArrayInputStream byteStream = 
              new ByteArrayInputStream(store.getRecord(recordId));
            DataInputStream in = new DataInputStream(byteStream);
            int count = in.readInt();
            array = new int[count];
            for (int i = 0; i < count; i++)
                array[i] = in.readInt();
            in.close();
            byteStream.close();
        } 
        catch (Exception e)  
        {
            array = null;
        }
        return array;
    }

    /** Appends an int as a new record. Returns true on success. */
    public final boolean addIntRecord(int value)
    {
        try
        {
            buffer.reset();
            output.writeInt(value);
            byte[] data = buffer.toByteArray();
            store.addRecord(data, 0, data.length);
        } 
        catch (Exception e)  
        {
            return false;
        }
        return true;
    }
}
