/*
 * Provides an abstract source of ints. A shared instance is loaded once through
 * Platform.Default.load() during class initialization. DEFAULT forwards each nextValue call to
 * that shared instance.
 */
package random;

import java.io.Serializable;

import app.util.Platform;

public abstract class IntSource {
    
	/**
	 * This is declared before DEFAULT, so static initialization loads it first.
	 */
	private static final IntSource instance = Platform.Default.load();
	
	public static final IntSource getInstance() {
		return instance;
	}
	public static final DefaultIntSource DEFAULT = new DefaultIntSource();
	
    public static final class DefaultIntSource extends IntSource implements Serializable {

        private DefaultIntSource() {
        }

        @Override
        public int nextValue() {
            return getInstance().nextValue();
        }
    }
	
    public abstract int nextValue();
}
