/*
 * Builds random level sequences and keeps them, with the canvas's level index, in one record of
 * the record store named GB. setLevel fills firstSeq, secondSeq or thirdSeq depending on the
 * level, saveGame writes the index and arrays with DataOutputStream, and loadGame reads them back
 * in the same order into the same fields. deleteSave clears the arrays and removes the store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveManager {
    public GameScreen canvas;

    /**
     * getLevelRow finds rows by the value in their first column.
     */
    public String[][] levelTable = {
            { "0",  "0",  "4",  "0" },
            { "13", "1",  "3",  "13" },
            { "1",  "2",  "4",  "1" },
            { "6",  "3",  "1",  "6" },
            { "7",  "4",  "4",  "7" },
            { "3",  "5",  "3",  "3" },
            { "11", "6",  "2",  "11" },
            { "2",  "7",  "3",  "2" },
            { "5",  "8",  "3",  "5" },
            { "12", "9",  "2",  "12" },
            { "10", "10", "2",  "10" },
            { "4",  "11", "2",  "4" },
            { "8",  "12", "1",  "8" },
            { "14", "13", "1",  "14" },
            { "9",  "14", "1",  "9" },
    };

    /**
     * saveGame writes firstSeq and secondSeq always and thirdSeq only when the level index is
     * above 1; loadGame replaces them from the record.
     */
    public int[] firstSeq, secondSeq, thirdSeq;

    /**
     * Progress counter of randomSequence; after a call it equals the sequence length.
     */
    public int stepCount = 0;
    public boolean ready = false;

    public SaveManager(GameScreen canvas) {
        this.canvas = canvas;
    }

    /**
     * Returns a new array holding the row's strings, so callers can change it without touching
     * levelTable; e.g. level 13 gives {"13", "1", "3", "13"}, and an unknown level a row of four
     * "-1" strings.
     */
    public final String[] getLevelRow(int level) {
        for(int i = 0; i < levelTable.length; i++) {
            if(level == Integer.parseInt(levelTable[i][0])) {
                return new String[] { levelTable[i][0], levelTable[i][1],
                                      levelTable[i][2], levelTable[i][3] };
            }
        }
        return new String[] { "-1", "-1", "-1", "-1" };
    }

    /**
     * count and bound are read only by level 0; any level other than 0, 1 or 2 only resets
     * stepCount.
     */
    public final void setLevel(int count, int bound, int level) {
        System.out.println(new StringBuffer("level = ").append(level).toString());

        stepCount = 0;
        int[] firstPair, secondPair, thirdPair;
        switch(level) {
            case 0:
                // The sequence has count entries drawn below bound.
                firstSeq = randomSequence(count, bound);
                break;

            case 1: // the second
                firstPair  = new int[] { 0, 1 };
                secondPair = new int[] { 2, 3 };
                thirdPair  = new int[] { 4, 5 };
                secondSeq = new int[3];
                // Each entry takes one value of its pair, using randomInt's result as the index,
                // so entry 0 is 0 or 1, entry 1 is 2 or 3 and entry 2 is 4 or 5.
                secondSeq[0] = firstPair[ImageLoader.randomInt(firstPair.length)];
                secondSeq[1] = secondPair[ImageLoader.randomInt(secondPair.length)];
                secondSeq[2] = thirdPair[ImageLoader.randomInt(thirdPair.length)];

                for(int i = 0; i < secondSeq.length; i++) {
                    System.out.println(new StringBuffer("dataTwo = ").append(secondSeq[i]).toString());
                }
                break;
            case 2: // the third
                thirdSeq = new int[1];
                thirdSeq[0] = ImageLoader.randomInt(1);

                for(int i = 0; i < thirdSeq.length; i++) {
                    System.out.println(new StringBuffer("dataThree = ").append(thirdSeq[i]).toString());
                }
                break;
        }
    }

    /**
     * Distinct random values below bound, rejecting repeats. It loops forever if seqLen exceeds
     * the number of possible values. stepCount is shared state and must be reset before the call.
     */
    private int[] randomSequence(int seqLen, int bound) {
        boolean repeated = false;
        int[] seq = new int[seqLen];

        // Example with seqLen 3 and bound 5: draws 2, 4, 2, 0 store 2, then 4, reject the second
        // 2, then store 0.
        while(stepCount < seqLen) {
            int value = ImageLoader.randomInt(bound);
            if(stepCount <= 0) { // if the initial step
                seq[stepCount] = value;
                stepCount += 1;
            } else { // if not, is it recorded before
                for(int i = 0; i < stepCount; i++) {
                    if(value == seq[i]) {
                        repeated = true;
                        break;
                    }
                }

                if(!repeated) { // if not recorded before
                    seq[stepCount] = value;
                    stepCount += 1;
                } else {      // if recorded before
                    // repeated must be cleared before the next draw, or every later value would be
                    // rejected.
                    repeated = false;
                    continue;
                }
            }
        }

        return seq;
    }

    /**
     * Record layout: level index, then firstSeq's length and values, secondSeq's length and
     * values, and thirdSeq's only when the level index is above 1. A null array that has to be
     * written throws inside the try, so the method returns false.
     */
    public final boolean saveGame(int index) {
        System.out.println(new StringBuffer("<saveGame> ").append(index).toString());

        RecordStore rs = null;
        boolean res = false;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            dos.writeInt(canvas.levelIndex);

            dos.writeInt(firstSeq.length);
            for(int i = 0; i < firstSeq.length; i++) {
                dos.writeInt(firstSeq[i]);
            }

            dos.writeInt(secondSeq.length);
            for(int i = 0; i < secondSeq.length; i++) {
                dos.writeInt(secondSeq[i]);
            }

            if(canvas.levelIndex > 1) {
                dos.writeInt(thirdSeq.length);
                for(int i = 0; i < thirdSeq.length; i++) {
                    dos.writeInt(thirdSeq[i]);
                }
            }

            byte[] records = bos.toByteArray();

            bos.close();
            dos.close();

            rs = RecordStore.openRecordStore("GB", true);

            // The first save adds the store's first record, which gets ID 1, so later saves
            // overwrite record 1 in place.
            if(rs.getNumRecords() == 0) {
                rs.addRecord(records, 0, records.length);
            } else {
                rs.setRecord(1, records, 0, records.length);
            }

            rs.closeRecordStore();

            res = true;

        } catch (Exception saveError) {
            // On failure the store is closed if it was opened and false returned; errors while
            // closing are ignored.
            System.out.println(new StringBuffer("save game err--------").append(saveError).toString());
            res = false;
            try {
                if(rs != null) rs.closeRecordStore();
            } catch (Exception closeError) { }
        }
        return res;
    }

    public final boolean loadGame(int index) {
        boolean res = false;
        // bug records how far reading got, for the error message: 1 after opening, 2 after
        // firstSeq's length, rising to 5 once all arrays are read.
        int bug = 0;

        System.out.println("<readGame>");

        RecordStore rs = null;
        try {
            if((rs = RecordStore.openRecordStore("GB", false)) == null) {
                return false;
            }
            bug = 1;

            byte[] data = rs.getRecord(1);
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);

            // The level index is read first, so the same above-1 test as in saveGame decides
            // whether thirdSeq is present.
            canvas.levelIndex = dis.readInt();
            System.out.println(new StringBuffer(" canvas.level = ").append(canvas.levelIndex).toString());

            firstSeq = new int[dis.readInt()];
            bug = 2;
            for(int i = 0; i < firstSeq.length; i++) {
                firstSeq[i] = dis.readInt();
            }

            bug = 3;
            secondSeq = new int[dis.readInt()];
            for(int i = 0; i < secondSeq.length; i++) {
                secondSeq[i] = dis.readInt();
            }

            bug = 4;
            if(canvas.levelIndex > 1) {
                thirdSeq = new int[dis.readInt()];
                for(int i = 0; i < thirdSeq.length; i++) {
                    thirdSeq[i] = dis.readInt();
                }
            }

            bug = 5;

            bis.close();
            dis.close();

            rs.closeRecordStore();

            res = true;
        } catch (Exception readError) {
            System.err.println(new StringBuffer("read rms err: ").append(readError).append(",bug = ").append(bug).toString());
            res = false;
            try {
                if(rs != null) rs.closeRecordStore();
            } catch (Exception closeError) { }
        }
        return res;
    }

    /**
     * The arrays are cleared before the store is touched, so they are null even when no save
     * exists.
     */
    public final void deleteSave() {
        try {
            firstSeq = secondSeq = thirdSeq = null;

            // Opening with create set to false throws when the store is absent, which is caught
            // and printed; the store is closed again because deleteRecordStore refuses a store
            // that is still open.
            RecordStore rs = RecordStore.openRecordStore("GB", false);
            rs.closeRecordStore();
            RecordStore.deleteRecordStore("GB");
        } catch (RecordStoreException deleteError) {
            deleteError.printStackTrace();
        }
    }
}
