-- Database di esempio: sostituisce il file MS Access dell'utente (stand-in).
-- Caricato in H2 (file stubs/esempio.mv.db) con org.h2.tools.RunScript, vedi README.md.

-- Studenti ed Esami condividono Matricola: lo studente 4 non ha esami,
-- l'esame della matricola 9 non ha studente (join naturale ed esterni).
CREATE TABLE Studenti (Matricola INTEGER, Nome VARCHAR(40), Citta VARCHAR(40), Eta INTEGER);
INSERT INTO Studenti VALUES (1, 'Anna', 'Roma', 21);
INSERT INTO Studenti VALUES (2, 'Bruno', 'Milano', 23);
INSERT INTO Studenti VALUES (3, 'Carla', 'Roma', 25);
INSERT INTO Studenti VALUES (4, 'Dario', 'Napoli', 22);

CREATE TABLE Esami (Matricola INTEGER, Corso VARCHAR(40), Voto INTEGER);
INSERT INTO Esami VALUES (1, 'Basi di dati', 28);
INSERT INTO Esami VALUES (1, 'Analisi', 24);
INSERT INTO Esami VALUES (2, 'Basi di dati', 30);
INSERT INTO Esami VALUES (3, 'Fisica', 19);
INSERT INTO Esami VALUES (9, 'Analisi', 27);

-- CorsiPrimoAnno e CorsiSecondoAnno hanno le stesse colonne e due righe in comune
-- (unione, intersezione, differenza).
CREATE TABLE CorsiPrimoAnno (Codice INTEGER, Titolo VARCHAR(40));
INSERT INTO CorsiPrimoAnno VALUES (10, 'Analisi');
INSERT INTO CorsiPrimoAnno VALUES (11, 'Fisica');
INSERT INTO CorsiPrimoAnno VALUES (12, 'Programmazione');

CREATE TABLE CorsiSecondoAnno (Codice INTEGER, Titolo VARCHAR(40));
INSERT INTO CorsiSecondoAnno VALUES (11, 'Fisica');
INSERT INTO CorsiSecondoAnno VALUES (12, 'Programmazione');
INSERT INTO CorsiSecondoAnno VALUES (20, 'Basi di dati');
