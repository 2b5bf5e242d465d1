CREATE TABLE region (code VARCHAR(8) PRIMARY KEY, name VARCHAR(40));
INSERT INTO region (code, name) VALUES ('571', 'Hangzhou'), ('574', 'Ningbo'), ('577', 'Wenzhou');
