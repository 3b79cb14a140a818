/*
 * Builds the console text of an entry: each setter stores its value, with null turned into empty,
 * and then rebuilds log from both parts.
 */
package JAVARuntime;

/**
 * A console entry with a title and a message. log holds the text the console shows.
 */
@ClassCategory(cat = "Debug")
public class Log {
    private String tittle = "";
    private String message = "";
    public String log = "";

    public Log() {
    }

    @MethodArgs(args = {"tittle"})
    public void setTittle(String tittle) {
        this.tittle = tittle == null ? "" : tittle;
        build();
    }

    @MethodArgs(args = {"message"})
    public void setMessage(String message) {
        this.message = message == null ? "" : message;
        build();
    }

    private void build() {
        // Adds the newline only when both parts are non-empty: title "A" with an empty message
        // gives "A", and title "A" with message "B" gives "A\nB".
        log = message.isEmpty() ? tittle : tittle.isEmpty() ? message : tittle + "\n" + message;
    }

    @Override
    public String toString() {
        return log;
    }
}
