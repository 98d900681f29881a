package mx.talrilix.app.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of "guide-tv": the channels of the requested window, each with its programmes. error is empty when fine.
 */
public class izziGuideResponse {

    private String error = "";
    private List<Channel> channels = new ArrayList<>();

    public String getError() {
        return error;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public static class Channel {
        private String name;
        private String number;
        private List<Program> programs = new ArrayList<>();

        public String getName() {
            return name;
        }

        public String getNumber() {
            return number;
        }

        public List<Program> getPrograms() {
            return programs;
        }
    }

    /** start and end are epoch milliseconds, like the window's start that GetGuide sends. */
    public static class Program {
        private String title;
        private long start;
        private long end;

        public String getTitle() {
            return title;
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }
    }
}
