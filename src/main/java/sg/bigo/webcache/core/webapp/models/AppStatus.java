package sg.bigo.webcache.core.webapp.models;

public enum AppStatus { INSTALL, PATCH, NEWEST }
