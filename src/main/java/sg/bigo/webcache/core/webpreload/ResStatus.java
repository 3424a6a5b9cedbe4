package sg.bigo.webcache.core.webpreload;

public enum ResStatus { UPDATE, DELETE }
