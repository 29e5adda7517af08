/*
 * Builder collects flags and name-value pairs in call order, and build appends the output path
 * last to a copy, so the Builder can be reused afterwards. The command keeps its own copy and
 * hands the runner a read-only view of it.
 */
package ffmpeg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The arguments of one ffmpeg run, in the order they were built, the output last.
 */
public class ConvertCommand implements Serializable {
    /**
     * Declared as ArrayList, which is Serializable, so the command can travel inside an Intent.
     */
    private final ArrayList<String> arguments;

    private ConvertCommand(List<String> arguments) {
        this.arguments = new ArrayList<>(arguments);
    }

    public List<String> getArguments() {
        return Collections.unmodifiableList(arguments);
    }

    public static class Builder {
        private final List<String> arguments = new ArrayList<>();
        private String output;

        public Builder addFlag(String flag) {
            arguments.add(flag);
            return this;
        }

        public Builder addOption(String name, String value) {
            arguments.add(name);
            arguments.add(value);
            return this;
        }

        public Builder addArguments(List<String> more) {
            arguments.addAll(more);
            return this;
        }

        public Builder setOutput(String path) {
            output = path;
            return this;
        }

        public ConvertCommand build() {
            // Copied so that later Builder calls do not change this command.
            List<String> all = new ArrayList<>(arguments);
            all.add(output);
            return new ConvertCommand(all);
        }
    }
}
