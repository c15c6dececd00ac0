package com.velvira.ggdopreis.model;

import com.telnerex.CoreDataEntity;

/**
 * Base of the model classes that can be shared by mail: subclasses extend the subject with
 * ": <title>" and append their own part to the body.
 */
public class MailableCoreDataEntity extends CoreDataEntity {

	public String mailSubject() {
		return "Reisadvies";
	}

	/**
	 * HTML. Subclasses append their own paragraphs after this one.
	 */
	public String mailBody() {
		return "<p>Ik wil deze reisinformatie met je delen.</p>";
	}
}
