{"VersionLink": "http://127.0.0.1:8765/version.html", "PackageWastap": "com.whatsapp", "AdBackClickState": "on", "MaxRandom": 10}
