package app.main;

import android.os.Bundle;

/**
 * Where the app goes when it is launched with extras: "destination" names the screen, "classId"
 * and "chatThreadId" the class chat.
 */
public class LaunchDestination {
    private final String classId;

    public LaunchDestination(String classId) {
        this.classId = classId;
    }

    public String getClassId() {
        return classId;
    }

    public static LaunchDestination from(Bundle extras) {
        String classId = extras.getString("classId", "");
        switch (extras.getString("destination", "")) {
            case "streams": return new Streams(classId);
            case "assignments": return new Assignments(classId);
            case "class_chat": return new ClassChat(classId, extras.getString("chatThreadId", ""));
            default: return new LaunchDestination(classId);
        }
    }

    public static final class Streams
    extends LaunchDestination {
        public Streams(String classId) {
            super(classId);
        }
    }

    public static final class Assignments
    extends LaunchDestination {
        public Assignments(String classId) {
            super(classId);
        }
    }

    public static final class ClassChat
    extends LaunchDestination {
        public final String chatThreadId;

        public ClassChat(String classId, String chatThreadId) {
            super(classId);
            this.chatThreadId = chatThreadId;
        }
    }
}
