/*
 * Acts as a write target that totals the bytes passed to it, read back through getByteCount.
 */
package app.counter;

import java.io.OutputStream;

// Discards everything written and only keeps count of the bytes.
final class CountingOutputStream extends OutputStream{
        private long bytesWritten =0;

        long getByteCount(){
            return bytesWritten;
        }

        @Override
        public void write(int i) {
            this.bytesWritten +=1;
        }

        @Override
        public void write(byte[] bytes){
            this.bytesWritten+=bytes.length;
        }

        @Override
        public void write(byte[] bytes, int offset, int length){
            // Rejects ranges outside the array before counting; the final check catches offset
            // plus length wrapping negative on int overflow.
            if((offset<0)||(offset>bytes.length)||(length<0)||((offset+length)>bytes.length)||((offset+length)<0))
                throw new IndexOutOfBoundsException();
            this.bytesWritten+=length;
        }
    }
