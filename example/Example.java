import com.fenvetra.util.org.apache.log4j.AppDynamicsBufferAppender;
import com.fenvetra.util.org.apache.log4j.Logger;
import com.fenvetra.util.org.apache.log4j.PropertyConfigurator;

/**
 * Configures logging from example/log4j.properties, logs some lines and one exception, then prints
 * what the buffer appender kept.
 */
public class Example {
	public static void main(String[] args) {
		PropertyConfigurator.configure("example/log4j.properties");
		Logger logger = Logger.getLogger(Example.class);
		for (int i = 1; i <= 40; i++) {
			logger.info("line " + i + " of the example");
			if (i == 20) {
				// This is the one error with an exception, logged after the 20th of the 40 info
				// lines.
				logger.error("something failed", new IllegalStateException("example failure"));
			}
		}
		// Prints to System.out the events kept since the last flush. Events printed by an earlier
		// flush are not printed again.
		AppDynamicsBufferAppender.flush();
	}
}
