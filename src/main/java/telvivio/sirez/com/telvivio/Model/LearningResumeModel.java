package telvivio.sirez.com.telvivio.Model;

import java.io.Serializable;

/**
 * Where a learning session was left (a row of the learning_resume table: course, level, session,
 * word and question). The session list declares one but reads nothing from it: the resume point
 * it acts on is the one kept under AppPrefs' resume keys, so this model has no members.
 */
public class LearningResumeModel implements Serializable {
}
