/*
 * Value set once in the constructor and only read afterwards: all three fields are final, with
 * getters and no setters.
 */
package jp.obtarel.platform;

/**
 * The logged-in platform user: id, nickname and grade.
 */
public class PlatformUser {
    private final String id;
    private final String nickname;
    private final int grade;

    public PlatformUser(String id, String nickname, int grade) {
        this.id = id;
        this.nickname = nickname;
        this.grade = grade;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public int getGrade() {
        return grade;
    }
}
