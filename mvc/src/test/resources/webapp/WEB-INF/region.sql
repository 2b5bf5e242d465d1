CREATE TABLE IF NOT EXISTS region (code VARCHAR(8) PRIMARY KEY, text VARCHAR(20), latn VARCHAR(8));
MERGE INTO region VALUES ('551', 'Hefei', '34'), ('553', 'Wuhu', '34'), ('010', 'Beijing', '11'), ('556', 'Anqing & Chizhou', '35');
