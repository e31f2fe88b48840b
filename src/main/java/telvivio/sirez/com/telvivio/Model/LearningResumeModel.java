package telvivio.sirez.com.telvivio.Model;

/**
 * Placeholder until the resume model is written: it lets its callers compile.
 */
public class LearningResumeModel {
}
