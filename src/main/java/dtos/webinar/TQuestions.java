package dtos.webinar;

import dtos.TBase;

import java.io.Serializable;

/**
 * Suggested (FAQ) question of a webinar; name is the question text, posted as a comment when
 * tapped.
 */
public class TQuestions extends TBase implements Serializable {

}
