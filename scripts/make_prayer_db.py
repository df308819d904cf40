#!/usr/bin/env python3
"""Makes the bundled database src/main/assets/prayer_times.db and the location arrays
src/main/res/values/locations.xml.

One table per location (named as its location_info entry) with a row for every day of the year:
month (1-12), day, time = "HH:mm|HH:mm|HH:mm|HH:mm|HH:mm|HH:mm" (fajr, sunrise, dhuhr, asr,
maghrib, isha), from the standard solar formulas (fajr 18 deg, isha 17 deg, asr at shadow
factor 1, sunrise/sunset at 0.833 deg) at the location's standard time zone. Table athkar holds
the morning (type 1) and evening (type 2) athkar. Run from the project root: python3 scripts/make_prayer_db.py
"""
import datetime, math, os, sqlite3

# (table, name, latitude, longitude, UTC offset); index 69 is Sulaymaniyah, the app's default.
LOCATIONS = [
    ("Erbil", "Erbil", 36.1911, 44.0092, 3), ("Duhok", "Duhok", 36.8669, 42.9503, 3),
    ("Kirkuk", "Kirkuk", 35.4681, 44.3922, 3), ("Halabja", "Halabja", 35.1778, 45.9861, 3),
    ("Baghdad", "Baghdad", 33.3152, 44.3661, 3), ("Basra", "Basra", 30.5085, 47.7804, 3),
    ("Mosul", "Mosul", 36.3450, 43.1450, 3), ("Najaf", "Najaf", 32.0259, 44.3462, 3),
    ("Karbala", "Karbala", 32.6160, 44.0249, 3), ("Ranya", "Ranya", 36.2550, 44.8830, 3),
    ("Koya", "Koya", 36.0828, 44.6283, 3), ("Zakho", "Zakho", 37.1436, 42.6819, 3),
    ("Akre", "Akre", 36.7410, 43.8930, 3), ("Soran", "Soran", 36.6530, 44.5440, 3),
    ("Chamchamal", "Chamchamal", 35.5330, 44.8290, 3), ("Kalar", "Kalar", 34.6290, 45.3220, 3),
    ("Khanaqin", "Khanaqin", 34.3480, 45.3910, 3), ("Penjwen", "Penjwen", 35.6230, 45.9450, 3),
    ("Qaladiza", "Qaladiza", 36.1830, 45.1280, 3), ("Darbandikhan", "Darbandikhan", 35.1130, 45.6930, 3),
    ("SaidSadiq", "Said Sadiq", 35.3540, 45.8660, 3), ("Tuzkhurmatu", "Tuz Khurmatu", 34.8860, 44.6330, 3),
    ("Samarra", "Samarra", 34.1980, 43.8740, 3), ("Tikrit", "Tikrit", 34.6070, 43.6780, 3),
    ("Ramadi", "Ramadi", 33.4258, 43.2994, 3), ("Fallujah", "Fallujah", 33.3500, 43.7833, 3),
    ("Hillah", "Hillah", 32.4637, 44.4196, 3), ("Kut", "Kut", 32.5128, 45.8182, 3),
    ("Amarah", "Amarah", 31.8356, 47.1448, 3), ("Nasiriyah", "Nasiriyah", 31.0439, 46.2576, 3),
    ("Diwaniyah", "Diwaniyah", 31.9929, 44.9255, 3), ("Samawah", "Samawah", 31.3099, 45.2803, 3),
    ("Baqubah", "Baqubah", 33.7466, 44.6437, 3), ("Tehran", "Tehran", 35.6892, 51.3890, 3.5),
    ("Tabriz", "Tabriz", 38.0800, 46.2919, 3.5), ("Urmia", "Urmia", 37.5527, 45.0761, 3.5),
    ("Sanandaj", "Sanandaj", 35.3219, 46.9862, 3.5), ("Kermanshah", "Kermanshah", 34.3142, 47.0650, 3.5),
    ("Mahabad", "Mahabad", 36.7631, 45.7222, 3.5), ("Istanbul", "Istanbul", 41.0082, 28.9784, 3),
    ("Ankara", "Ankara", 39.9334, 32.8597, 3), ("Diyarbakir", "Diyarbakir", 37.9144, 40.2306, 3),
    ("Van", "Van", 38.5012, 43.3730, 3), ("Damascus", "Damascus", 33.5138, 36.2765, 3),
    ("Aleppo", "Aleppo", 36.2021, 37.1343, 3), ("Qamishli", "Qamishli", 37.0522, 41.2278, 3),
    ("Amman", "Amman", 31.9454, 35.9284, 3), ("Beirut", "Beirut", 33.8938, 35.5018, 2),
    ("Jerusalem", "Jerusalem", 31.7683, 35.2137, 2), ("Cairo", "Cairo", 30.0444, 31.2357, 2),
    ("Riyadh", "Riyadh", 24.7136, 46.6753, 3), ("Mecca", "Mecca", 21.3891, 39.8579, 3),
    ("Medina", "Medina", 24.5247, 39.5692, 3), ("Jeddah", "Jeddah", 21.4858, 39.1925, 3),
    ("Kuwait", "Kuwait", 29.3759, 47.9774, 3), ("Doha", "Doha", 25.2854, 51.5310, 3),
    ("Manama", "Manama", 26.2285, 50.5860, 3), ("AbuDhabi", "Abu Dhabi", 24.4539, 54.3773, 4),
    ("Dubai", "Dubai", 25.2048, 55.2708, 4), ("Muscat", "Muscat", 23.5880, 58.3829, 4),
    ("Sanaa", "Sanaa", 15.3694, 44.1910, 3), ("Baku", "Baku", 40.4093, 49.8671, 4),
    ("Yerevan", "Yerevan", 40.1792, 44.4991, 4), ("Tbilisi", "Tbilisi", 41.7151, 44.8271, 4),
    ("Rabat", "Rabat", 34.0209, -6.8416, 1), ("Tunis", "Tunis", 36.8065, 10.1815, 1),
    ("Algiers", "Algiers", 36.7538, 3.0588, 1), ("Karachi", "Karachi", 24.8607, 67.0011, 5),
    ("Islamabad", "Islamabad", 33.6844, 73.0479, 5), ("Sulaymaniyah", "Sulaymaniyah", 35.5613, 45.4306, 3),
]

KURSI = ("الله لا إله إلا هو الحي القيوم لا تأخذه سنة ولا نوم له ما في السماوات وما في الأرض",
         "خوا هیچ پەرستراوێک نییە جگە لەو، زیندووی ڕاگرە، نە وەنەوز و نە خەو نایگرێت، هەرچی لە ئاسمانەکان و زەویدایە هی ئەوە",
         "Allah, there is no god but He, the Living, the Sustainer; neither slumber nor sleep overtakes Him; His is all that is in the heavens and the earth")
IKHLAS = ("قل هو الله أحد الله الصمد لم يلد ولم يولد ولم يكن له كفوا أحد",
          "بڵێ: ئەو خوایە تاک و تەنهایە، خوا بێنیازە، نەی بووە و نە بووە، و هیچ کەسێک هاوتای نییە",
          "Say: He is Allah, the One; Allah, the Eternal; He begets not, nor was He begotten, and none is like Him")
FALAQ = ("قل أعوذ برب الفلق من شر ما خلق",
         "بڵێ: پەنا دەگرم بە پەروەردگاری بەرەبەیان لە خراپەی ئەوەی دروستی کردووە",
         "Say: I seek refuge in the Lord of the daybreak from the evil of what He has created")
NAS = ("قل أعوذ برب الناس ملك الناس إله الناس من شر الوسواس الخناس",
       "بڵێ: پەنا دەگرم بە پەروەردگاری خەڵکی، پادشای خەڵکی، پەرستراوی خەڵکی، لە خراپەی وەسوەسەچی خۆشاردەرەوە",
       "Say: I seek refuge in the Lord of mankind, the King of mankind, the God of mankind, from the evil of the retreating whisperer")
BISMILLAH = ("بسم الله الذي لا يضر مع اسمه شيء في الأرض ولا في السماء وهو السميع العليم",
             "بە ناوی ئەو خوایەی کە لەگەڵ ناوەکەیدا هیچ شتێک لە زەوی و ئاسماندا زیان ناگەیەنێت، و ئەو بیسەر و زانایە",
             "In the name of Allah, with whose name nothing on earth or in heaven can harm, and He is the All-Hearing, the All-Knowing")
# (type, sort, text, repeat_times, meaning_ku, meaning_en); sort is text, ordered as a number.
ATHKAR = [
    (1, "1",) + KURSI[:1] + (1,) + KURSI[1:], (1, "2",) + IKHLAS[:1] + (3,) + IKHLAS[1:],
    (1, "3",) + FALAQ[:1] + (3,) + FALAQ[1:], (1, "4",) + NAS[:1] + (3,) + NAS[1:],
    (1, "5", "أصبحنا وأصبح الملك لله والحمد لله لا إله إلا الله وحده لا شريك له له الملك وله الحمد وهو على كل شيء قدير", 1,
     "بەیانیمان کردەوە و موڵک بۆ خوا بەیانی کردەوە، سوپاس بۆ خوا، هیچ پەرستراوێک نییە جگە لە خوای تاک و بێهاوبەش",
     "We have reached the morning and the dominion belongs to Allah; praise be to Allah; there is no god but Allah alone, without partner"),
    (1, "6", "اللهم بك أصبحنا وبك أمسينا وبك نحيا وبك نموت وإليك النشور", 1,
     "خوایە بە تۆ بەیانیمان کردەوە و بە تۆ ئێوارەمان کردەوە، بە تۆ دەژین و بە تۆ دەمرین و زیندووبوونەوە بۆ لای تۆیە",
     "O Allah, by You we reach the morning and the evening, by You we live and die, and to You is the resurrection"),
    (1, "7", "اللهم أنت ربي لا إله إلا أنت خلقتني وأنا عبدك وأنا على عهدك ووعدك ما استطعت أعوذ بك من شر ما صنعت أبوء لك بنعمتك علي وأبوء بذنبي فاغفر لي فإنه لا يغفر الذنوب إلا أنت", 1,
     "خوایە تۆ پەروەردگاری منیت، هیچ پەرستراوێک نییە جگە لە تۆ، تۆ دروستت کردووم و من بەندەی تۆم، لێم خۆشبە چونکە کەس جگە لە تۆ لە گوناهەکان خۆش نابێت",
     "O Allah, You are my Lord; there is no god but You; You created me and I am Your servant; forgive me, for none forgives sins but You"),
    (1, "8", "رضيت بالله ربا وبالإسلام دينا وبمحمد صلى الله عليه وسلم نبيا", 3,
     "ڕازیم بە خوا وەک پەروەردگار، بە ئیسلام وەک ئایین و بە موحەممەد (د.خ) وەک پێغەمبەر",
     "I am pleased with Allah as Lord, with Islam as religion and with Muhammad (peace be upon him) as Prophet"),
    (1, "9",) + BISMILLAH[:1] + (3,) + BISMILLAH[1:],
    (1, "10", "حسبي الله لا إله إلا هو عليه توكلت وهو رب العرش العظيم", 7,
     "خوا بەسمە، هیچ پەرستراوێک نییە جگە لەو، پشتم بەو بەستووە و ئەو پەروەردگاری عەرشی گەورەیە",
     "Allah is sufficient for me; there is no god but He; in Him I trust, and He is the Lord of the Mighty Throne"),
    (1, "11", "سبحان الله وبحمده", 100, "پاک و بێگەردی بۆ خوا و سوپاس بۆ ئەو", "Glory be to Allah and praise be to Him"),
    (2, "1",) + KURSI[:1] + (1,) + KURSI[1:], (2, "2",) + IKHLAS[:1] + (3,) + IKHLAS[1:],
    (2, "3",) + FALAQ[:1] + (3,) + FALAQ[1:], (2, "4",) + NAS[:1] + (3,) + NAS[1:],
    (2, "5", "أمسينا وأمسى الملك لله والحمد لله لا إله إلا الله وحده لا شريك له له الملك وله الحمد وهو على كل شيء قدير", 1,
     "ئێوارەمان کردەوە و موڵک بۆ خوا ئێوارەی کردەوە، سوپاس بۆ خوا، هیچ پەرستراوێک نییە جگە لە خوای تاک و بێهاوبەش",
     "We have reached the evening and the dominion belongs to Allah; praise be to Allah; there is no god but Allah alone, without partner"),
    (2, "6", "اللهم بك أمسينا وبك أصبحنا وبك نحيا وبك نموت وإليك المصير", 1,
     "خوایە بە تۆ ئێوارەمان کردەوە و بە تۆ بەیانیمان کردەوە، بە تۆ دەژین و بە تۆ دەمرین و گەڕانەوە بۆ لای تۆیە",
     "O Allah, by You we reach the evening and the morning, by You we live and die, and to You is the return"),
    (2, "7", "أعوذ بكلمات الله التامات من شر ما خلق", 3,
     "پەنا دەگرم بە وشە تەواوەکانی خوا لە خراپەی ئەوەی دروستی کردووە",
     "I seek refuge in the perfect words of Allah from the evil of what He has created"),
    (2, "8",) + BISMILLAH[:1] + (3,) + BISMILLAH[1:],
]


def prayer_times(date, lat, lon, tz):
    """Returns the six times in hours of local standard time."""
    d = (datetime.datetime(date.year, date.month, date.day, 12) - datetime.datetime(2000, 1, 1, 12)).days - lon / 360
    rad, deg = math.radians, math.degrees
    g = rad(357.529 + 0.98560028 * d)
    q = 280.459 + 0.98564736 * d
    ecl = rad(23.439 - 0.00000036 * d)
    lam = rad(q + 1.915 * math.sin(g) + 0.020 * math.sin(2 * g))
    decl = math.asin(math.sin(ecl) * math.sin(lam))
    ra = deg(math.atan2(math.cos(ecl) * math.sin(lam), math.cos(lam))) / 15
    eqt = q / 15 - ra
    eqt = (eqt + 12) % 24 - 12
    noon = 12 + tz - lon / 15 - eqt
    phi = rad(lat)

    def hour_angle(altitude):
        return deg(math.acos((math.sin(rad(altitude)) - math.sin(decl) * math.sin(phi))
                             / (math.cos(decl) * math.cos(phi)))) / 15

    asr_altitude = deg(math.atan(1 / (1 + math.tan(abs(phi - decl)))))
    return [noon - hour_angle(-18), noon - hour_angle(-0.833), noon, noon + hour_angle(asr_altitude),
            noon + hour_angle(-0.833), noon + hour_angle(-17)]


def hhmm(hours):
    minutes = int(round(hours * 60)) % (24 * 60)
    return "%02d:%02d" % (minutes // 60, minutes % 60)


def main():
    db_path = "src/main/assets/prayer_times.db"
    os.makedirs(os.path.dirname(db_path), exist_ok=True)
    if os.path.exists(db_path):
        os.remove(db_path)
    db = sqlite3.connect(db_path)
    days = [datetime.date(2024, 1, 1) + datetime.timedelta(days=i) for i in range(366)]
    for table, _, lat, lon, tz in LOCATIONS:
        db.execute("CREATE TABLE %s (month INTEGER, day INTEGER, time TEXT)" % table)
        db.executemany("INSERT INTO %s VALUES (?, ?, ?)" % table,
                       [(d.month, d.day, "|".join(hhmm(t) for t in prayer_times(d, lat, lon, tz))) for d in days])
    db.execute("CREATE TABLE athkar (text TEXT, repeat_times INTEGER, meaning_ku TEXT, meaning_en TEXT, type INTEGER, sort TEXT)")
    # Inserted in reverse so the order comes from the sort column alone.
    db.executemany("INSERT INTO athkar VALUES (?, ?, ?, ?, ?, ?)",
                   [(t, r, ku, en, kind, s) for kind, s, t, r, ku, en in reversed(ATHKAR)])
    db.commit()
    db.execute("VACUUM")
    db.close()

    def array(name, values):
        return '    <string-array name="%s">\n%s    </string-array>\n' % (
            name, "".join("        <item>%s</item>\n" % v for v in values))
    with open("src/main/res/values/locations.xml", "w") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Made by scripts/make_prayer_db.py -->\n<resources>\n'
                + array("location_names", [l[1] for l in LOCATIONS])
                + array("location_info", [l[0] for l in LOCATIONS]) + "</resources>\n")


if __name__ == "__main__":
    main()
