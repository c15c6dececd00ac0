-- The database asset ggd.sqlite, made from this script during the build.
-- Tables and columns are named as CoreData names them: Z + class name, Z + field key.
CREATE TABLE Z_PRIMARYKEY (Z_ENT INTEGER PRIMARY KEY, Z_NAME VARCHAR, Z_SUPER INTEGER);
INSERT INTO Z_PRIMARYKEY VALUES (1, 'CDABCItem', 0);
INSERT INTO Z_PRIMARYKEY VALUES (2, 'CDAddress', 0);
INSERT INTO Z_PRIMARYKEY VALUES (3, 'CDAppointment', 0);
INSERT INTO Z_PRIMARYKEY VALUES (4, 'CDChecklistItem', 0);
INSERT INTO Z_PRIMARYKEY VALUES (5, 'CDContentVersion', 0);
INSERT INTO Z_PRIMARYKEY VALUES (6, 'CDCountry', 0);
INSERT INTO Z_PRIMARYKEY VALUES (7, 'CDDisease', 0);
INSERT INTO Z_PRIMARYKEY VALUES (8, 'CDNews', 0);
INSERT INTO Z_PRIMARYKEY VALUES (9, 'CDPerson', 0);
INSERT INTO Z_PRIMARYKEY VALUES (10, 'CDPersonDetails', 0);
INSERT INTO Z_PRIMARYKEY VALUES (11, 'CDTravelInfoChapter', 0);
INSERT INTO Z_PRIMARYKEY VALUES (12, 'CDVaccin', 0);
INSERT INTO Z_PRIMARYKEY VALUES (13, 'CDVaccination', 0);

CREATE TABLE ZCDABCITEM (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, ZABODYTEXT VARCHAR, ZAID VARCHAR, ZAIMAGE VARCHAR, ZASEEALSO VARCHAR, ZATITLE VARCHAR);
-- see-also relation of CDABCItem (entity 1) with itself
CREATE TABLE Z_1RSEEALSO (Z_1RSEEALSO INTEGER, REFLEXIVE INTEGER, PRIMARY KEY (Z_1RSEEALSO, REFLEXIVE));
CREATE TABLE ZCDADDRESS (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, ZACITY VARCHAR, ZADISTANCE FLOAT, ZAID VARCHAR, ZALAT FLOAT, ZALON FLOAT, ZANAME VARCHAR, ZANR VARCHAR, ZAIMAGE VARCHAR, ZAPHONENUMBER VARCHAR, ZAREGION VARCHAR, ZASTREET VARCHAR, ZATARIFFS VARCHAR, ZAZIPCODE VARCHAR, ZAOPENINGHOURS VARCHAR);
CREATE TABLE ZCDAPPOINTMENT (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, ZADATEAPPOINTMENT VARCHAR, ZADATEFROM VARCHAR, ZADATETO VARCHAR, ZRGGD INTEGER);
CREATE TABLE ZCDCHECKLISTITEM (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, ZACHECKED INTEGER, ZADELETED INTEGER, ZAEDITEDNAME VARCHAR, ZAID VARCHAR, ZANAME VARCHAR);
CREATE TABLE ZCDCONTENTVERSION (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, ZACALL VARCHAR, ZAVERSION VARCHAR);
CREATE TABLE ZCDCOUNTRY (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, ZADETAILS VARCHAR, ZAID VARCHAR, ZAIMAGE VARCHAR, ZANAME VARCHAR, ZRAPPOINTMENTS INTEGER);
CREATE TABLE ZCDDISEASE (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, ZABODYTEXT VARCHAR, ZAID VARCHAR, ZANAME VARCHAR, ZASTATUS VARCHAR, ZRCOUNTRY INTEGER);
CREATE TABLE ZCDNEWS (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, ZABODYTEXT VARCHAR, ZAID VARCHAR, ZAIMAGE VARCHAR, ZAINTROTEXT VARCHAR, ZATITLE VARCHAR, ZASORT INTEGER);
CREATE TABLE ZCDPERSON (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, ZANAME VARCHAR);
CREATE TABLE ZCDPERSONDETAILS (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, ZADATEBIRTH VARCHAR, ZAEMAIL VARCHAR, ZANAME VARCHAR, ZANR VARCHAR, ZAZIPCODE VARCHAR, ZRAPPOINTMENT INTEGER);
CREATE TABLE ZCDTRAVELINFOCHAPTER (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, ZABODYTEXT VARCHAR, ZAID VARCHAR, ZAIMAGE VARCHAR, ZAINTROTEXT VARCHAR, ZANAME VARCHAR, ZASOURCE VARCHAR, ZATITLE VARCHAR, ZSORTORDER FLOAT, ZASORT INTEGER, ZSTATEOPEN INTEGER, ZRPARENTCHAPTER INTEGER);
CREATE TABLE ZCDVACCIN (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, ZAVACCINNAME VARCHAR);
CREATE TABLE ZCDVACCINATION (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, ZADATE VARCHAR, ZAPHOTO VARCHAR, ZRPERSON INTEGER, ZRVACCIN INTEGER);

-- news (entity 8), shown on the dashboard by ZASORT; muggen.png is only on the image server
INSERT INTO ZCDNEWS (Z_ENT, ZASORT, ZAID, ZATITLE, ZAINTROTEXT, ZABODYTEXT, ZAIMAGE) VALUES
 (8, 2, 'n2', 'Muggen in de zomer', 'Bescherm u tegen muggenbeten.', 'Muggen kunnen ziektes overbrengen zoals malaria en dengue. Gebruik een middel met DEET en slaap onder een klamboe.', 'muggen.png'),
 (8, 1, 'n1', 'Op tijd vaccineren', 'Regel uw vaccinaties zes weken voor vertrek.', 'Sommige vaccinaties hebben meerdere prikken nodig. Maak daarom ruim voor vertrek een afspraak.', 'vaccineren.png'),
 (8, 3, 'n3', 'Reisapotheek', 'Neem een kleine reisapotheek mee.', 'Denk aan pleisters, zonnebrand, een middel tegen diarree en uw eigen medicijnen.', NULL);

-- countries (entity 6) and their diseases (entity 7); Vlag_Peru.png is only on the image server
INSERT INTO ZCDCOUNTRY (Z_PK, Z_ENT, ZAID, ZANAME, ZAIMAGE, ZADETAILS) VALUES
 (1, 6, 'c1', 'Kenia', 'Vlag_Kenia.png', 'In grote delen van Kenia komt malaria voor. Neem maatregelen tegen muggenbeten.'),
 (2, 6, 'c2', 'Brazilië', 'Vlag_Brazilie.png', 'In het Amazonegebied komt gele koorts voor.'),
 (3, 6, 'c3', 'Bolivia', 'Vlag_Bolivia.png', ''),
 (4, 6, 'c4', 'Egypte', 'Vlag_Egypte.png', 'Let op met kraanwater en ongekookt voedsel.'),
 (5, 6, 'c5', 'Peru', 'Vlag_Peru.png', 'Boven 2500 meter kunt u last krijgen van hoogteziekte.');
INSERT INTO ZCDDISEASE (Z_ENT, ZAID, ZRCOUNTRY, ZANAME, ZASTATUS, ZABODYTEXT) VALUES
 (7, 'd1', 1, 'Cholera', 'Epidemie', 'Er is een uitbraak van cholera. Drink alleen gekookt of gebotteld water.'),
 (7, 'd2', 1, 'Gele koorts', 'Verplicht', 'Bij inreis vanuit een risicogebied is een bewijs van vaccinatie verplicht.'),
 (7, 'd3', 1, 'Hepatitis A', 'Aanbevolen', 'Hepatitis A krijgt u via besmet voedsel of water.'),
 (7, 'd4', 1, 'Buiktyfus', 'Aanbevolen', 'Buiktyfus krijgt u via besmet voedsel of water.'),
 (7, 'd5', 1, 'Malaria', 'Malariagebied', 'Neem malariatabletten en bescherm u tegen muggen.'),
 (7, 'd6', 2, 'Gele koorts', 'Aanbevolen', 'Vaccinatie wordt aangeraden voor het Amazonegebied.'),
 (7, 'd7', 4, 'Hepatitis A', 'Aanbevolen', 'Hepatitis A krijgt u via besmet voedsel of water.');

-- travel info chapters (entity 11), in ZASORT order under their parent
INSERT INTO ZCDTRAVELINFOCHAPTER (Z_PK, Z_ENT, ZAID, ZRPARENTCHAPTER, ZASORT, ZANAME, ZATITLE, ZAINTROTEXT, ZABODYTEXT, ZASOURCE, ZAIMAGE) VALUES
 (1, 11, 't1', NULL, 1, 'Voor vertrek', 'Voorbereiding', 'Wat u voor vertrek regelt.', 'Begin op tijd met uw voorbereiding.', 'Bron: Landelijk reisadvies', NULL),
 (2, 11, 't2', NULL, 3, 'Terug thuis', 'Na de reis', 'Klachten na thuiskomst.', 'Krijgt u koorts na een reis naar een malariagebied? Ga dan direct naar de huisarts.', 'Bron: Landelijk reisadvies', NULL),
 (3, 11, 't3', NULL, 2, 'Onderweg', 'Tijdens de reis', 'Gezond blijven tijdens de reis.', 'Drink voldoende, smeer u in en was vaak uw handen.', 'Bron: Landelijk reisadvies', NULL),
 (4, 11, 't4', 1, 2, 'Vaccinaties', 'Vaccinaties voor vertrek', 'Gele koorts, hepatitis A en meer.', 'Welke vaccinaties u nodig heeft, hangt af van uw bestemming.', 'Bron: Landelijk reisadvies', NULL),
 (5, 11, 't5', 1, 1, 'Reisapotheek', 'De reisapotheek', 'Wat neemt u mee?', 'Neem pleisters, zonnebrand, ORS en uw eigen medicijnen mee.', 'Bron: Apothekersadvies', 'reisapotheek.png');

-- addresses (entity 2); the section index takes the fourth character of the region
INSERT INTO ZCDADDRESS (Z_ENT, ZAID, ZAREGION, ZACITY, ZASTREET, ZANR, ZAZIPCODE, ZANAME, ZAPHONENUMBER, ZAOPENINGHOURS, ZALAT, ZALON, ZAIMAGE) VALUES
 (2, 'a1', '01 Groningen', 'Groningen', 'Hanzeplein', '120', '9713 GW', 'GGD Groningen', '050 367 4000', 'ma-vr 8.30-17.00', 53.2225, 6.5775, NULL),
 (2, 'a2', '02 Utrecht', 'Utrecht', 'Zambesidreef', '21', '3584 AA', 'GGD regio Utrecht', '030 630 5400', 'ma-vr 8.00-17.00', 52.0636, 5.1066, 'ggd_utrecht.png'),
 (2, 'a3', '03 Zuid-Holland', 'Rotterdam', 'Schiedamsedijk', '95', '3011 EN', 'GGD Rotterdam', '010 433 9966', 'ma-do 8.30-16.30', 51.9120, 4.4840, NULL),
 (2, 'a4', '01 Groningen', 'Delfzijl', 'Zeebadweg', '5', '9933 AV', 'GGD Delfzijl', '050 367 4001', 'di 9.00-12.00', 53.3290, 6.9230, NULL),
 (2, 'a5', '02 Utrecht', 'Amersfoort', 'Stadsring', '10', '3811 HN', 'GGD Amersfoort', '033 460 0000', 'ma-vr 9.00-16.00', 52.1560, 5.3870, NULL),
 (2, 'a6', '03 Zuid-Holland', 'Rotterdam', 'Aert van Nesstraat', '6', '3012 CA', 'Reizigerspoli Rotterdam', '010 433 9900', 'vr 13.00-16.00', 51.9210, 4.4770, NULL);

-- checklist items (entity 4): the letters after '#' name the lists they belong to
-- (Zonvakantie Z, Wintersport W, Backpacken B, Zakenreis S)
INSERT INTO ZCDCHECKLISTITEM (Z_ENT, ZAID, ZANAME, ZAEDITEDNAME, ZACHECKED, ZADELETED) VALUES
 (4, 'i1', 'Paspoort#ZWBS', 'Paspoort', 0, 0),
 (4, 'i2', 'Reisverzekering#ZWBS', 'Reisverzekering', 0, 0),
 (4, 'i3', 'Zonnebrand#ZB', 'Zonnebrand', 0, 0),
 (4, 'i4', 'Muggenmiddel#ZB', 'Muggenmiddel', 0, 0),
 (4, 'i5', 'Zwemkleding#Z', 'Zwemkleding', 0, 0),
 (4, 'i6', 'Skibril#W', 'Skibril', 0, 0),
 (4, 'i7', 'Handschoenen#W', 'Handschoenen', 0, 0),
 (4, 'i8', 'Thermokleding#W', 'Thermokleding', 0, 0),
 (4, 'i9', 'Rugzak#B', 'Rugzak', 0, 0),
 (4, 'i10', 'Klamboe#B', 'Klamboe', 0, 0),
 (4, 'i11', 'Laptop#S', 'Laptop', 0, 0),
 (4, 'i12', 'Visitekaartjes#S', 'Visitekaartjes', 0, 0);

-- ABC entries (entity 1); Malaria's see-also links are stored in both directions, as CoreData.addLink does
INSERT INTO ZCDABCITEM (Z_PK, Z_ENT, ZAID, ZATITLE, ZABODYTEXT, ZAIMAGE) VALUES
 (1, 1, 'b1', 'Malaria', 'Malaria is een ziekte die door muggen wordt overgebracht.
Klachten zijn koorts en koude rillingen.', NULL),
 (2, 1, 'b2', 'Dengue', '<p>Dengue of <b>knokkelkoorts</b> wordt overgebracht door muggen die overdag steken.</p>', 'dengue.png'),
 (3, 1, 'b3', 'Muggenbeten', 'Voorkom muggenbeten met lange kleding en een middel met DEET.', NULL),
 (4, 1, 'b4', 'Hepatitis A', 'Een leverontsteking die u via besmet voedsel of water krijgt.', NULL),
 (5, 1, 'b5', 'Hoogteziekte', 'Klachten door zuurstofgebrek op grote hoogte.', NULL),
 (6, 1, 'b6', 'Cholera', 'Een darminfectie door besmet water.', NULL),
 (7, 1, 'b7', 'DEET', 'Een werkzame stof in middelen tegen muggen.', NULL);
INSERT INTO Z_1RSEEALSO (Z_1RSEEALSO, REFLEXIVE) VALUES (1, 2), (2, 1), (1, 3), (3, 1);

-- vaccines (entity 12); persons and their vaccinations are added in the app
INSERT INTO ZCDVACCIN (Z_ENT, ZAVACCINNAME) VALUES
 (12, 'Gele koorts'), (12, 'DTP'), (12, 'Hepatitis A'), (12, 'Buiktyfus'), (12, 'Hondsdolheid');
